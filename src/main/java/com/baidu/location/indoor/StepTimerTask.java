package com.baidu.location.indoor;

import java.util.TimerTask;

class StepTimerTask extends TimerTask {
    final StepDetector a;

    StepTimerTask(StepDetector detector) {
        this.a = detector;
    }

    @Override
    public void run() {
        this.a.l();
    }
}
