package com.example.lingo.user;

/**
 * EventBus event: the user's or the device's data changed and the screens showing it refresh.
 */
public class LoginRefreshEvent {
}
