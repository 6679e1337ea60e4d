/*
 * A TimerTask whose run asks its DateView to redraw, which DateView treats as a no-op.
 */
package com.cynerex.steinsgate.interfaceclass;

import java.util.TimerTask;

public class SetNeedsDisplayTask extends TimerTask {
    private final DateView view;

    public SetNeedsDisplayTask(DateView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setNeedsDisplay();
    }
}
