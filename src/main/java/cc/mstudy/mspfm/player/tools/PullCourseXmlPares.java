/*
 * Walks a course XML stream once with an Android pull parser and builds the list of course pages.
 * Four locals carry the parsing state: the result list, the page being built, the latest paragraph
 * and the latest sound text. Start tags create objects or fill fields on the current page and
 * paragraph, and the end tags of page, paragh and pres attach the finished pieces. Text elements
 * are read with nextText, which stops on their end tag, so the next() that follows skips it and
 * that end tag never reaches the END_TAG branch.
 */
package cc.mstudy.mspfm.player.tools;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import cc.mstudy.mspfm.player.CoursePage;
import cc.mstudy.mspfm.player.CourseParagraph;
import cc.mstudy.mspfm.player.Enhance;
import cc.mstudy.mspfm.player.OptionBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullCourseXmlPares implements CourseXmlParse{
	private static final String TAG = "PullCourseXmlPares";

	@SuppressWarnings("null")
	@Override
	public List<CoursePage> parseCoursePage(InputStream xml) throws Exception{
		// pageList is created on the START_DOCUMENT event, which the parser reports right after
		// setInput, so the list exists before any tag is handled.
		List<CoursePage> pageList = null;
		CoursePage page = null;
		// paragh and sound are never reset to null; each keeps its latest value until the next
		// paragh or sn start tag replaces it, and the end of pres copies the current sound onto
		// the open page.
		CourseParagraph paragh = null;
		String sound = null;
		
		XmlPullParser pullParser = Xml.newPullParser();	//获取xml解析器
		pullParser.setInput(xml, "utf-8");
		int eventType = pullParser.getEventType();	//获取事件类型
		
		while(eventType!= XmlPullParser.END_DOCUMENT){
			String name = pullParser.getName();
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				pageList = new ArrayList<CoursePage>();
				break;
			case XmlPullParser.START_TAG:
				if(name.equals("page")){
					page = new CoursePage();
				}else if(name.equals("paragh")){
					paragh = new CourseParagraph();
					// A missing or empty delay leaves the paragraph's own default, while a
					// non-numeric value throws NumberFormatException out of the method.
					String delay = pullParser.getAttributeValue(null, "delay");
					if(!TextUtils.isEmpty(delay)){
						paragh.setDelay(Integer.parseInt(delay));
					}
				}else if(name.equals("sn")){
					sound = pullParser.nextText();
				}

				if(page != null ){
					switch (name) {
					case "pno":
						page.setPno(Integer.parseInt(pullParser.nextText()));
						break;
					case "ptype":
						page.setPtype(Integer.parseInt(pullParser.nextText()));
						break;
					case "title":
						page.setTitle(pullParser.nextText());
						break;
					case "etype":
						page.getExercise().setEtype(Integer.parseInt(pullParser.nextText()));
						break;
					case "subject":
						page.getExercise().setSubject(pullParser.nextText());
						break;
					case "opt":
						OptionBean bean = new OptionBean();
						String index = pullParser.getAttributeValue(null, "index");
						bean.setIndex(index);
						bean.setOptionString(pullParser.nextText());
						page.getExercise().getOptionBeanList().add(bean);
						break;
					case "answer":
						page.getExercise().setAnswer(pullParser.nextText());
						break;
					case "desc":
						page.getExercise().setDesc(pullParser.nextText());
						break;
					}
				}
				
				// Paragraph fields are filled whenever a paragraph has been started; for example
				// cnt with bpos 3, no epos and body hi sets bpos 3, epos -1 and cnt hi, while an
				// empty body leaves cnt unchanged.
				if(paragh != null){
					if(name.equals("type")){
						paragh.setType(Integer.parseInt(pullParser.nextText()));
					}else if(name.equals("cnt")){
						String bpos = pullParser.getAttributeValue(null, "bpos");
						if(!TextUtils.isEmpty(bpos)){
							paragh.setBpos(Integer.parseInt(bpos));
						}else{
							paragh.setBpos(-1);
						}
						
						String epos = pullParser.getAttributeValue(null, "epos");
						if(!TextUtils.isEmpty(epos)){
							paragh.setEpos(Integer.parseInt(epos));
						}else{
							paragh.setEpos(-1);
						}
						String cnt = pullParser.nextText();
						if(!TextUtils.isEmpty(cnt)){
							paragh.setCnt(cnt);
						}
					}else if(name.equals("enhance")){
						// enhance carries its data only in attributes; a missing position becomes
						// -1 and a missing color becomes null, each logged as an error before the
						// enhance is added.
						Enhance enhance = new Enhance();
						String bpos = pullParser.getAttributeValue(null, "bpos");
						if(!TextUtils.isEmpty(bpos)){
							enhance.setBpos(Integer.parseInt(bpos));
						}else {
							enhance.setBpos(-1);
							Log.e(TAG, "parseCoursePage: enhace->bpos is empty");
						}
						
						String epos = pullParser.getAttributeValue(null, "epos");
						if(!TextUtils.isEmpty(epos)){
							enhance.setEpos(Integer.parseInt(epos));
						}else {
							enhance.setEpos(-1);
							Log.e(TAG, "parseCoursePage: enhace->epos is empty");
						}

						String color = pullParser.getAttributeValue(null, "color");
						if(!TextUtils.isEmpty(color)){
							enhance.setColor(color);
						}else {
							enhance.setColor(null);
							Log.e(TAG, "parseCoursePage: enhace->color is empty");
						}
						paragh.add2EnhanceList(enhance);
						
					}else if(name.equals("color")){
						paragh.setFontColor(pullParser.nextText());
					}
				}
				
				break;
			case XmlPullParser.END_TAG:
				// A page joins the result only at its end tag, and page is then cleared so tags
				// between pages fill no page fields.
				if(name.equals("page") && pageList!=null && page !=null){
					pageList.add(page);
					page = null;
				}else if(name.equals("paragh") && page!=null && paragh!=null){
					page.getParagraphList().add(paragh);
				}else if(name.equals("pres") && page!=null && sound!=null){
					page.setSound(sound);
				}
				break;
			default:
				break;
			}
			
			eventType = pullParser.next();	//获取下一个事件类型
		}		
		
		return pageList;
	}

}
