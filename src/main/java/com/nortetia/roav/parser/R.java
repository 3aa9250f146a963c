package com.nortetia.roav.parser;

public final class R {

    private R() {}
}
