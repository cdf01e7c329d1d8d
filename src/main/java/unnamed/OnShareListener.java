/*
 * Receives the MenuItem tapped in a ShareDialog's grid.
 */
package unnamed;

/**
 * 分享项点击监听器接口
 */
public interface OnShareListener {
	public void onShareItemClick(MenuItem item);
}
