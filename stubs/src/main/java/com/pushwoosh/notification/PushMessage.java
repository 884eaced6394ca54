// Stand-in for the Pushwoosh SDK's PushMessage.
package com.pushwoosh.notification;

public class PushMessage {
}
