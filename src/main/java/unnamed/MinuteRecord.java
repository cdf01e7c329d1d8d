package unnamed;

/**
 * One minute record of the band, as saveDayRecords reads it: type "f" (1 walk, 2 sleep,
 * 3 run), minute of the day "m" and count "e" (steps or movement). Equality is identity, which
 * the list removals there rely on.
 */
class MinuteRecord {

	int type;
	int minute;
	int count;

	MinuteRecord(int type, int minute, int count) {
		this.type = type;
		this.minute = minute;
		this.count = count;
	}
}
