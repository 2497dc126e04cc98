/*
 * Stores a begin position, an end position and a color string exactly as set. Nothing here relates
 * the two positions or parses the color.
 */
package cc.mstudy.mspfm.player;

public class Enhance{
	
	private int bpos;
	private int epos;
	private String color;
	
	public int getBpos(){
		return bpos;
	}
	
	public void setBpos(int bpos){
		this.bpos = bpos;
	}
	
	public int getEpos(){
		return epos;
	}
	
	public void setEpos(int epos){
		this.epos = epos;
	}
	
	public String getColor(){
		return color;
	}
	
	public void setColor(String color){
		this.color = color;
	}
	
	
	
}
