package unnamed;

public final class StyleableIds {
	
	/**
	 * These attribute ids are literal numbers, so they do not follow any regeneration of
	 * resources.
	 */
	public static final int[] attrIds = { 2130771968, 2130771969 }; 

}
