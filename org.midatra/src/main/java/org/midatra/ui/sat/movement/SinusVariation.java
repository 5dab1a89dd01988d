package org.midatra.ui.sat.movement;

/**
 * A shake: three swings of the given amplitude in pixels, fading with the given power.
 */
public class SinusVariation {

	private int amplitude;
	private double decay;

	public SinusVariation(int amplitude, double decay) {
		this.amplitude = amplitude;
		this.decay = decay;
	}

	/**
	 * The offset in pixels at a part of the time (0 to 1).
	 */
	public int offset(double time) {
		return (int) Math.round(amplitude * Math.sin(6 * Math.PI * time) * Math.pow(1 - time, decay));
	}
}
