/*
 * Statistics record holding an id, a name, an optional category and an optional destination. It is
 * created only through protected constructors, so concrete records come from subclasses.
 */
package com.zaltatro.common.statistics.trace;

/**
 * 
 * 定义统计记录
 *
 */
public class StatRecord {

	private String name;
	
	private int id;
	
	/**
	 * 记录分类
	 */
	private String category;
	
	private String dest;
	
	protected StatRecord(int id, String label) {
		this(id, null, label, null);
	}
	
	protected StatRecord(int id, String category, String label) {
		this(id, category, label, null);
	}
	
	protected StatRecord(int id, String category, String label, String dest) {
		// The id is cast to short before it is stored, so values outside -32768..32767 wrap; for
		// example, 70000 is stored as 4464.
		this.id = (short)id;
		this.name = label;
		this.category = category;
		this.dest = dest;
	}
	
	public int getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getDest() {
		return dest;
	}
}
