/*
 * Gives out packet sequence numbers 0 to 126 in turn: after 126 the counter reaches 127 and is
 * reset, so the next value is 0.
 */
package unnamed;

public class SequenceCounter {
	private static byte counter = 0;

	// 包序号，超过126后从0重新开始
	public static byte next() {
		if (counter > 126) {
			counter = 0;
		}
		return counter++;
	}
}
