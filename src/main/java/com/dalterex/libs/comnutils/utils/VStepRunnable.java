/*
 * Runs onStep repeatedly on one owned thread, pausing timeOut milliseconds between steps. An
 * interrupt during the pause triggers another step, while a pause that runs to its end finishes
 * the run. When stopped, resume() starts a new thread or submits to a given executor; otherwise it
 * interrupts the owner if it is paused or its current step has run longer than
 * forceInterruptPeriod. The thread field marks the owner, and run and pause give up on any other
 * thread, so destroy() ends a run by clearing it.
 */
package com.dalterex.libs.comnutils.utils;

import java.util.concurrent.ExecutorService;

public abstract class VStepRunnable implements Runnable {

    private boolean isStop = true;
    private boolean isPause = true;
    private Thread thread;
    private String stepName;
    private long timeOut = 10000;
    /**
     * Computed once from the initial timeOut (5000). setTimeOut does not change it.
     */
    private long forceInterruptPeriod = timeOut / 2;
    private long currentStepTime;
    private ExecutorService excutor;
    private boolean isOtherExcutor = false;

    public VStepRunnable(String stepName) {
        this.stepName = "VStepRunnable_" + stepName;
    }

    public abstract void onStep();

    @Override
    public final void run() {
        // On an executor the worker thread is unknown until run starts, so the first run adopts
        // the current thread as owner.
        if (isOtherExcutor) {
            isOtherExcutor = false;
            thread = Thread.currentThread();
        }
        if (!Thread.currentThread().equals(thread)) {
            return;
        }
        VLog.println(android.util.Log.VERBOSE, stepName, "runnable is start...");
        try {
            while (!isStop && Thread.currentThread().equals(thread)) {
                resetStepTime();
                onStep();
                // pause returns true only when the full sleep elapsed without an interrupt, which
                // ends the loop.
                if (pause()) {
                    break;
                }
            }
        } catch (Exception e) {
            VLog.println(android.util.Log.ERROR, stepName,
                "runnable is Exception " + e.getMessage() + "\n" + VLog.getStackTraceString(e));
        }
        VLog.println(android.util.Log.VERBOSE, stepName, "runnable is end...");
        // Only the owner marks the runnable stopped, so a superseded run leaves a newer run's
        // state alone.
        if (Thread.currentThread().equals(thread)) {
            isStop = true;
        }
    }

    public void resetStepTime() {
        currentStepTime = System.currentTimeMillis();
    }

    public void setExecutor(ExecutorService excutor) {
        this.excutor = excutor;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut > 0 ? timeOut : 10000;
    }

    public void setforceInterruptPeriod(long forceInterruptPeriod) {
        this.forceInterruptPeriod = forceInterruptPeriod > 0 ? forceInterruptPeriod : 5000;
    }

    public void resume() {
        if (isStop) {
            // Checked again under a lock on stepName, so concurrent calls start only one run.
            synchronized (stepName) {
                if (isStop) {
                    isStop = false;
                    isPause = false;
                    if (excutor == null || excutor.isShutdown()) {
                        isOtherExcutor = false;
                        try {
                            thread = new Thread(this, stepName);
                            thread.start();
                        } catch (Throwable e) {
                        }
                    } else {
                        try {
                            isOtherExcutor = true;
                            // If submit throws, falls back to a dedicated thread.
                            excutor.submit(this);
                        } catch (Exception ex) {
                            isOtherExcutor = false;
                            try {
                                thread = new Thread(this, stepName);
                                thread.start();
                            } catch (Throwable e) {
                            }
                        }
                    }
                }
            }
        } else if (thread != null && (isPause || System.currentTimeMillis() - currentStepTime > forceInterruptPeriod)) {
            // wake the paused step
            thread.interrupt();
        }
    }

    public Thread getExcutorThread() {
        return isStop ? null : thread;
    }

    private boolean pause() {
        // Returns false when stopped or not the owner, and the loop condition then ends the run.
        // An interrupted sleep also returns false, which continues with another step.
        if (isStop || !Thread.currentThread().equals(thread)) {
            return false;
        }
        try {
            isPause = true;
            Thread.sleep(timeOut);
        } catch (Exception ex) {
            return false;
        } finally {
            isPause = false;
        }
        return true;
    }

    public void destroy() {
        isStop = true;
        if (null != thread) {
            thread.interrupt();
            thread = null;
        }
    }
}
