/*
 * Stand-in for the JSR-120 Wireless Messaging API (the phone's SMS; not on Maven Central).
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String text);
}
