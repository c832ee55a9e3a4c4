package com.zennerel.dating;

/** The app's local settings; App holds one. */
public class Settings {
}
