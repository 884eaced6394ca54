// Stand-in for the Pushwoosh SDK's VibrateType.
package com.pushwoosh.notification;

public enum VibrateType {
    DEFAULT_MODE, ALWAYS
}
