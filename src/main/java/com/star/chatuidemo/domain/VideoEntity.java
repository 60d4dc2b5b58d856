package com.star.chatuidemo.domain;

/**
 * 视频实体类
 */
public class VideoEntity {

	/**  
	 * 名字
	 */
	public String title;

	/**  
	* id
	*/
	public int ID;

	/**  
	* 文件路径
	*/
	public String filePath;

	/**  
	* 时长
	*/ 
	public int duration;

	/**  
	* 大小
	*/
	public int size;

}
