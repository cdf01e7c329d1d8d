package unnamed;

import com.lanvavik.one.activity.AboutActivity;

/**
 * Holds one title and body pair for the about list.
 */
public class AboutItem {
	
	/**
	 * This field holds the owning activity. The title text is kept in content and the body in
	 * detail.
	 */
	final AboutActivity title;
	
	private String content;
	String detail;
	int index;
	
	public AboutItem(AboutActivity activity, int index, String title, String content) {
		this.title = activity;
		this.content = "";
		this.detail = "";
		this.index = 0;
		this.index= index;
		this.content = title;
		this.detail = content;
		
	}
	
	public String getTitle(){
		
		return this.content;
		
	}
	
	public String getContent(){
		
		return this.detail;
		
	}

}
