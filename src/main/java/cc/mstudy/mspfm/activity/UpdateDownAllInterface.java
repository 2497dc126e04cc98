/*
 * Declares a single callback that receives an integer result code.
 */
package cc.mstudy.mspfm.activity;

public interface UpdateDownAllInterface {
	public void DownloadAllRst(int rst);
}
