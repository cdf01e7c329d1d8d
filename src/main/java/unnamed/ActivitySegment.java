/*
 * Plain holder of one day segment. It is filled once through the constructor and its
 * package-visible fields are read directly; it has no behaviour of its own.
 */
package unnamed;

/**
 * One segment of a day built by saveDayRecords and stored as an entry of the day's timeSlot
 * JSON: minutes startMin..endMin, type 1 activity or 2 sleep, exType 2 walk or 4 run, and the
 * walking and running totals.
 */
class ActivitySegment {

	int startMin;
	int endMin;
	int type;
	int exType;
	int exNum;
	int exCal;
	float exKm;
	int exRunNum;
	int exRunCal;
	float exRunKm;

	/**
	 * The parameters follow field order, with the walking figures before the running ones.
	 */
	ActivitySegment(int startMin, int endMin, int type, int exType, int exNum, int exCal,
			float exKm, int exRunNum, int exRunCal, float exRunKm) {
		this.startMin = startMin;
		this.endMin = endMin;
		this.type = type;
		this.exType = exType;
		this.exNum = exNum;
		this.exCal = exCal;
		this.exKm = exKm;
		this.exRunNum = exRunNum;
		this.exRunCal = exRunCal;
		this.exRunKm = exRunKm;
	}
}
