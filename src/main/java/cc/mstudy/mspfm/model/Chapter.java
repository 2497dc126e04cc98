/*
 * Chapter record stored by the xUtils database layer in table tb_chapter. It keeps the display
 * data and download state for one chapter. The version field is meant to be compared with the
 * server's number to tell whether the local copy is stale.
 */
package cc.mstudy.mspfm.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 章节
 */
@Table(name="tb_chapter")
public class Chapter{

	/**
	 * The primary key is not auto-incremented, so the caller must set chapter_id before saving.
	 * Saving two chapters with the same id targets the same row key.
	 */
	@Id
    @NoAutoIncrement
	private int chapter_id;// 章节id
	private String chapter_name;// 章节名称
	private String play_time;//音频时间
	private int page_num;// 包含题库个数
	private int resource_status;// 0没下载 1下载
	private int version;// 章节版本号和服务器版本号对比
	private  int hascode; //是否有编码文件
	private int exe_num;
	/**
	 * Starts at -1 rather than 0, so a size that has not been set yet can be told apart from a
	 * real size of zero bytes.
	 */
	private long audioSize=-1;//音频总大小


	public int getVersion(){
		return version;
	}

	public void setVersion(int version){
		this.version=version;
	}

	public long getAudioSize(){
		return audioSize;
	}

	public void setAudioSize(long audioSize){
		this.audioSize=audioSize;
	}

	public String getPlay_time(){
		return play_time;
	}

	public void setPlay_time(String play_time){
		this.play_time=play_time;
	}

	public int getChapter_id(){
		return chapter_id;
	}

	public void setChapter_id(int chapter_id){
		this.chapter_id=chapter_id;
	}

	public String getChapter_name(){
		return chapter_name;
	}

	public void setChapter_name(String chapter_name){
		this.chapter_name=chapter_name;
	}

	public int getPage_num(){
		return page_num;
	}

	public void setPage_num(int page_num){
		this.page_num=page_num;
	}

	public int getResource_status(){
		return resource_status;
	}

	public void setResource_status(int resource_status){
		this.resource_status = resource_status;
	}

	public int getHascode(){
		return hascode;
	}

	public void setHascode(int hascode){
		this.hascode = hascode;
	}

	public int getExe_num(){
		return exe_num;
	}

	public void setExe_num(int exe_num){
		this.exe_num = exe_num;
	}
}
