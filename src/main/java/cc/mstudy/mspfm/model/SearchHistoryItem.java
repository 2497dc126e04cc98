/*
 * Search history entry stored by the xUtils database layer in table tb_search_history. It records
 * a keyword, the search category and how many results it returned.
 */
package cc.mstudy.mspfm.model;

import com.lidroid.xutils.db.annotation.Table;

/**
 * 搜索历史项
 */
@Table(name="tb_search_history")
public class SearchHistoryItem{
	private int id;
	private String keyword;
	private int resultNum;
	private int mCategory;

	public int getCategory(){
		return mCategory;
	}

	public void setCategory(int category){
		mCategory = category;
	}

	/**
	 * No-argument constructor, so an instance can be created empty and filled through the setters.
	 */
	public SearchHistoryItem(){
	}

	/**
	 * Sets category, keyword and result count only. The id stays at its default of 0.
	 */
	public SearchHistoryItem(int category, String keyword, int resultNum){
		mCategory = category;
		this.keyword = keyword;
		this.resultNum = resultNum;
	}

	public String getKeyword(){
		return keyword;
	}

	public void setKeyword(String keyword){
		this.keyword = keyword;
	}

	public int getResultNum(){
		return resultNum;
	}

	public void setResultNum(int resultNum){
		this.resultNum = resultNum;
	}
}
