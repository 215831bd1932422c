/*
 * General mutable holder that meets ListItem with neutral answers and carries its own separate
 * fields: path, key, author, image URL, counters, labels and timestamps. The ListItem methods
 * never read the stored fields, so a list sees priority, action and item type 0, null text and no
 * icon, whatever the setters were given. Setters store values unchanged. The defaults mix empty
 * strings and nulls, so callers must handle both.
 */
package app.item;

import android.graphics.drawable.Drawable;

import common.ListItem;

public class ItemData implements ListItem {

	public ItemData() {
		
	}

	/**
	 * Fixed at 0 regardless of rank, score or position.
	 */
	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public int getAction() {
		return 0;
	}

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public String getTitle() {
		// Null even when label, summary or description hold text.
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public Drawable getIcon() {
		return null;
	}

	/**
	 * The drawable is discarded, so getIcon still returns null after this call.
	 */
	@Override
	public void setIcon(Drawable icon) {

	}

	@Override
	public String getSubtitle() {
		return null;
	}

	@Override
	public String getImagePath() {
		return null;
	}

	@Override
	public boolean isFileItem() {
		// Never a file item, even when filePath is set.
		return false;
	}

	public int getCount() {
		return count;
	}

	public int getScore() {
		return score;
	}

	public String getDescription() {
		return description;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return this.key;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Stores the argument as author, and getAuthor returns it unchanged.
	 */
	public void setAuthor(String documentNumber) {
		this.author = documentNumber;
	}

	public String getAuthor() {
		return this.author;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setImageUrl(String url) {
		this.imageUrl = url;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public int getIndex() {
		return this.index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getHint() {
		return this.hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getFlags() {
		return this.flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getIconName() {
		return this.iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public long getLastModified() {
		return this.lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public int getVisibility() {
		return this.visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRank() {
		return this.rank;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Starts as an empty string, as do hint, iconName and label, whereas filePath, imageUrl, key,
	 * summary and description start as null.
	 */
	private String author = "";
	private String filePath;
	private String imageUrl;
	private String key;
	private int position = 0;
	private int type;

	private String summary;
	/**
	 * Starts at -1, not 0, until setIndex runs.
	 */
	private int index = -1;
	private String hint = "";
	private int flags = 0;
	private String iconName = "";
	private long lastModified = 0;
	/**
	 * Starts at 1, while type and count, which have no initializer, start at 0.
	 */
	private int visibility = 1;
	private String description;
	private int count;
	private int score = 0;
	private int rank = 0;
	private String label = "";
	private long timestamp = 0;
}
