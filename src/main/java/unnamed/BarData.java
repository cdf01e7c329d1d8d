/*
 * Carries one stacked bar's two values and its two labels. getValue sums the parts, so a top of 3
 * and a bottom of 5 give a full bar of 8.
 */
package unnamed;

/**
 * One bar of BarCharView: a top and a bottom part stacked, the text shown above the bar and the
 * tip shown below it.
 */
public class BarData {

	private float topValue;
	private float bottomValue;
	private String valueText;
	private String tipText;

	/**
	 * Values and texts are stored as given, with no sign, range or null check.
	 */
	public BarData(float topValue, float bottomValue, String valueText, String tipText) {
		this.topValue = topValue;
		this.bottomValue = bottomValue;
		this.valueText = valueText;
		this.tipText = tipText;
	}

	/** The whole bar, top plus bottom. */
	public float getValue() {
		return topValue + bottomValue;
	}

	public float getTopValue() {
		return topValue;
	}

	public float getBottomValue() {
		return bottomValue;
	}

	public String getValueText() {
		return valueText;
	}

	public String getTipText() {
		return tipText;
	}
}
