/*
 * Receives the MenuItem whose row was tapped in a PopupMenu.
 */
package unnamed;

/**
 * 弹出菜单项点击监听器接口
 */
public interface OnMenuItemClickListener {
	public void onMenuItemClick(MenuItem item);
}
