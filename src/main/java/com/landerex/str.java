/*
 * Text helpers for scraping pages: getStr and getArrayStr cut out the pieces between marker
 * strings, and getZH turns numeric character references back into characters.
 */
package com.landerex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class str {

	// the text between the first start and the next end, "" when either is absent
	public String getStr(String text, String start, String end){
		List<String> ls=getArrayStr(text, start, end);
		return ls.isEmpty() ? "" : ls.get(0);
	}

	// every piece between a start and the next end, in order
	public List<String> getArrayStr(String text, String start, String end){
		List<String> ls=new ArrayList<String>();
		int i=text.indexOf(start);
		while(i>-1){
			// The end is searched only after the start, and the next start only after that end, so
			// pieces never overlap; for "<a>1</a><a>2</a>" with "<a>" and "</a>" this gives
			// ["1","2"].
			int j=text.indexOf(end, i+start.length());
			if(j<0){
				break;
			}
			ls.add(text.substring(i+start.length(), j));
			i=text.indexOf(start, j+end.length());
		}
		return ls;
	}

	// the sites send Chinese as character references: &#23425; -> 宁
	public String getZH(String text){
		Matcher m=Pattern.compile("&#(\\d+);").matcher(text);
		StringBuffer sb=new StringBuffer();
		while(m.find()){
			// quoteReplacement keeps a decoded $ or \ from being read as a group reference; a
			// number too large for an int makes parseInt throw.
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
