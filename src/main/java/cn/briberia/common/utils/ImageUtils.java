/*
 * Builds a resized-image URL by rounding the width up to a fixed step and inserting "_W_W" before
 * the last dot; main prints one example.
 */
package cn.briberia.common.utils;

public class ImageUtils {
	public   static String getResizeUrl(String sUrl,int width){
		
		int pwidth=0;
		// For example, width 700 gives 800 and "..._800_800.png", and widths over 1000 give 0.
		// Width 0, or a URL without a dot, returns the URL unchanged.
		if(width<=100){
			pwidth=100;
		}else if(width<=200){
			pwidth=200;
		}else if(width<=300)
		{
			pwidth=300;
		}else if(width<=400){
			pwidth=400;
		}else if(width<=500){
			pwidth=500;
		}else if(width<=600){
			pwidth=600;
		}else if(width<=800){
			pwidth=800;
		}else if(width<=1000){
			pwidth=1000;
		}else{
			pwidth=0;
		}
		if(width==0){
			return sUrl;
		}
		try{
		return sUrl.substring(0,sUrl.lastIndexOf(".")) 
				+"_"+pwidth+"_"+pwidth+sUrl.substring(sUrl.lastIndexOf("."));
		}catch(Exception ee){
			
			return sUrl;
		}
	}
	public static void main(String[]args){
		 
		System.out.println(getResizeUrl("http://res.shop.example/1232/23389/kjkjfh923cz.png",700));
	}
}
