#!/usr/bin/env bash
# Starts SmsWithLocation in MicroEmulator's window, with the stand-ins of stubs/: the vendor's
# servers (tiles, search, mail) reached through the JVM's proxy setting, the SMS and location APIs.
# Extra JVM options are passed on, e.g. ./start.sh -Dlocation.denied=true
set -e
cd "$(dirname "$0")"
PORT=${VENDOR_PORT:-8089}
mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
java -cp "$CP" -Dvendor.port="$PORT" -Dplaces=stubs/places.txt -Dmail.outbox=target/mail-outbox.txt \
    vendor.VendorServer &
SERVER=$!
trap 'kill $SERVER' EXIT
java -cp "$CP" -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" \
    -Dmicroedition.locale=pt-BR -Dmicroedition.location.version=1.0 \
    "-Dlocation=-23.5614,-46.6559,0,gps,São Paulo" -Dsms.outbox=target/sms-outbox.txt "$@" \
    org.microemu.app.Main --device vendor.PhoneDevice --appclassloader system \
    --impl org.microemu.cldc.file.FileSystem com.elnono.sms.SmsWithLocation
