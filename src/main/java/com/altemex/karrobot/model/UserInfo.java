package com.altemex.karrobot.model;

/**
 * The signed-in user's details; a new instance is the signed-out state.
 */
public class UserInfo {
}
