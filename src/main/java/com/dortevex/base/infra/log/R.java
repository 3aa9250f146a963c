package com.dortevex.base.infra.log;

public final class R {
    private R() {

    }
}
