/*
 * Holds one image-pager action: a source code, an operation from the OP_ constants, the chosen
 * files and a destination string, all set through the constructor.
 */
package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

public class ImagePagerStatu {
	
	public static final int OP_SHARE = 0;
	public static final int OP_DOWNLOAD = 1;
	public static final int OP_UPLOAD = 2;
	public static final int OP_DELETE = 3;
	
	public int isFrom;
	
	public int op;
	
	public List<DMFile> selectList;
	
	public String dest;
	
	/**
	 * The list reference itself is stored, so later changes to the caller's list appear here.
	 */
	public ImagePagerStatu(int isFrom,int op,List<DMFile> selectList, String dest) {
		
		this.isFrom = isFrom;
		
		this.op = op;
		
		this.selectList = selectList;
		
		this.dest = dest;
	}
	
	

}
