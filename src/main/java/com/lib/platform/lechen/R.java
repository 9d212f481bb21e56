package com.lib.platform.lechen;

public final class R {
}
