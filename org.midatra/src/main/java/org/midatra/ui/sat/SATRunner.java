package org.midatra.ui.sat;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.midatra.ui.sat.easing.IEasing;
import org.midatra.ui.sat.movement.SinusVariation;

/**
 * Small animations of shells, run by the display's timer on the UI thread.
 */
public class SATRunner {

	private static final int STEP = 20;

	private interface Frame {
		void show(double time);
	}

	/**
	 * Changes the alpha of the shell to the target in the given milliseconds; onDone runs at the
	 * end, onFrame after each step.
	 */
	public void setAlpha(final Shell shell, final int alpha, int duration, final IEasing easing, Runnable onDone,
			Runnable onFrame) {
		final int start = shell.getAlpha();
		run(shell, duration, new Frame() {
			public void show(double time) {
				shell.setAlpha(start + (int) Math.round((alpha - start) * easing.ease(time)));
			}
		}, onDone, onFrame);
	}

	/**
	 * Shakes the shell sideways in the given milliseconds, then puts it back.
	 */
	public void shake(final Shell shell, int duration, final SinusVariation variation, Runnable onDone,
			Runnable onFrame) {
		final Point origin = shell.getLocation();
		run(shell, duration, new Frame() {
			public void show(double time) {
				shell.setLocation(origin.x + variation.offset(time), origin.y);
			}
		}, onDone, onFrame);
	}

	private void run(final Shell shell, final int duration, final Frame frame, final Runnable onDone,
			final Runnable onFrame) {
		final Display display = shell.getDisplay();
		final long begin = System.currentTimeMillis();
		display.timerExec(0, new Runnable() {
			public void run() {
				if (shell.isDisposed())
					return;
				double time = duration <= 0 ? 1 : Math.min(1, (System.currentTimeMillis() - begin) / (double) duration);
				frame.show(time);
				if (onFrame != null)
					onFrame.run();
				if (time < 1)
					display.timerExec(STEP, this);
				else if (onDone != null)
					onDone.run();
			}
		});
	}
}
