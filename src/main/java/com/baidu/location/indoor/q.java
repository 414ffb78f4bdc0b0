package com.baidu.location.indoor;

import java.util.TimerTask;

class q extends TimerTask {
    final o a;

    q(o detector) {
        this.a = detector;
    }

    @Override
    public void run() {
        this.a.l();
    }
}
