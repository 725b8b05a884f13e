package com.example.activeandroid;

public final class R {
}
