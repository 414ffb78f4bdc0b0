/*
 * A timer task that calls the detector's update on every run, so the timer's schedule decides how
 * often update runs.
 */
package com.baidu.location.indoor;

import java.util.TimerTask;

class StepTimerTask extends TimerTask {
    final StepDetector detector;

    StepTimerTask(StepDetector detector) {
        this.detector = detector;
    }

    @Override
    public void run() {
        this.detector.update();
    }
}
