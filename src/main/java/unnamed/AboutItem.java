package unnamed;

import com.lanvavik.one.activity.AboutActivity;

/**
 * Holds one title and body pair for the about list.
 */
public class AboutItem {
	
	/**
	 * The owning activity. The title text is kept in title and the body in detail.
	 */
	final AboutActivity activity;
	
	private String title;
	String detail;
	int index;
	
	public AboutItem(AboutActivity activity, int index, String title, String detail) {
		this.activity = activity;
		this.title = "";
		this.detail = "";
		this.index = 0;
		this.index= index;
		this.title = title;
		this.detail = detail;
		
	}
	
	public String getTitle(){
		
		return this.title;
		
	}
	
	public String getContent(){
		
		return this.detail;
		
	}

}
