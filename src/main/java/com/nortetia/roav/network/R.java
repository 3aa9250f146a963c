package com.nortetia.roav.network;

public final class R {

    private R() {}
}
