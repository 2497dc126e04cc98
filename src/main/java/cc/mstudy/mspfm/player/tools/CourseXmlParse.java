/*
 * Contract for reading a course XML stream into a list of course pages.
 */
package cc.mstudy.mspfm.player.tools;

import cc.mstudy.mspfm.player.CoursePage;

import java.io.InputStream;
import java.util.List;

public interface CourseXmlParse {
	public List<CoursePage> parseCoursePage(InputStream xml) throws Exception;

}
