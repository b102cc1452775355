/*
 * Turns backquoted function markup such as `name;value?accum`, with ASCII or full-width
 * delimiters, into an Item. parse receives a matcher of PATTERN_FUNCTION and hands it to the first
 * subclass whose name test fits group 2; otherwise it builds a plain ItemFunction that carries an
 * invalid-function error. analyze stores the same groups in fields, and translateValue reads them
 * to rebuild the markup around a computed value. createParmVariable splits one parameter, whose
 * groups follow PATTERN_EACH, into a ParmVariable.
 */
package data;

import static cmn.D.*;

import cmn.StringBufferNull;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

public class ItemFunction extends Item {
	/**
	 * Group 1 is the opening quote, 2 the name, 4 the separator, 5 the value, 7 the accumulator
	 * marker, 8 its text and 9 the closing quote; for "`&error`" groups 3 to 8 are null.
	 */
	public static final Pattern PATTERN_FUNCTION = Pattern.compile("^(`|‘)([^;；`‘]+)((;|；)([^?？`‘]*)((\\?|？)([^`‘]*))?)?(`|‘)");
	/**
	 * The named group rep calls itself, so each bracketed suffix may nest brackets, and the
	 * trailing (?'rep') makes the suffixes come as a pair or not at all, as in
	 * ",'variable'(123)(abc)".
	 */
	public static Pattern PATTERN_PARM = Pattern.compile("(,|、)( *)('|’)([^'’]+)('|’)((?<rep>(\\(|（)((([^(（)）]+)|(?'rep'))+)(\\)|）))(?'rep'))?( *)");
	/**
	 * Groups 2 to 4 hold the optional path prefix, 5 the variable, 8 the reference path, 11 the
	 * value and 14 the accumulator, with 7, 10 and 13 as their markers; createParmVariable reads
	 * these numbers.
	 */
	public static final Pattern PATTERN_EACH = Pattern.compile("((#|＃)([^:：]+)(:|：))?([^?？:：'’]+)((\\?|？)([^:：'’]*))?((:|：)([^'’?]*)((\\?|？)([^'’]*))?)?");

	protected String strPre;
	protected String strPost;
	protected String strFunction;
	protected String strSeparator;
	protected String strInputValue;
	protected String strValue;
	protected String strAccumPre;
	protected String strInputAccum;
	protected String strAccum;


	public static final String DEFAULT_PRE="`";
	public static final String DEFAULT_POST="`";
	public static final String DEFAULT_SEPARATOR=";";
	public static final String DEFAULT_ACCUM_PRE="?";
	public static final String DEFAULT_PARM_PRE="(";
	public static final String DEFAULT_PARM_POST=")";

	public static final String ERROR_INVALID_FUNCTION="!関数名、形式が間違っています!";
	public static final String ERROR_INVALID_PARM="!パラメーターの指定が間違っている!";

	ItemFunction(int start,int end, String strInput,String strOutput) {
		super(start,end,strInput,strOutput);
	}


	/**
	 * Checks run in a fixed order and the first hit wins: version, error and ProxLeap names must
	 * be equal, while date-time, sum, count and assert run find() of their own pattern on the name
	 * and also receive that matcher. find() must already have succeeded on m, since group(2) is
	 * read at once.
	 */
	public static Item parse(Matcher m) {
		dprint_method_start();
		dprint(m.group(0));
		if(m.group(2).equals(ItemVersion.FUNCTION_NAME)){
			Item item=new ItemVersion(m);
			dprint_method_end();
			return item;
		}
		if(m.group(2).equals(ItemError.FUNCTION_NAME)){
			Item item=new ItemError(m);
			dprint_method_end();
			return item;
		}
		Matcher mDatetime=ItemDatetime.PATTERN_FUNCTION.matcher(m.group(2));
		if(mDatetime.find()){
			Item item=new ItemDatetime(m,mDatetime);
			dprint_method_end();
			return item;
		}
		Matcher mSum=ItemSum.PATTERN_FUNCTION.matcher(m.group(2));
		if(mSum.find()){
			Item item=new ItemSum(m,mSum);
			dprint_method_end();
			return item;
		}
		Matcher mCount=ItemCount.PATTERN_FUNCTION.matcher(m.group(2));
		if(mCount.find()){
			Item item=new ItemCount(m,mCount);
			dprint_method_end();
			return item;
		}
		Matcher mAssert=ItemAssert.PATTERN_FUNCTION.matcher(m.group(2));
		if(mAssert.find()){
			Item item=new ItemAssert(m,mAssert);
			dprint_method_end();
			return item;
		}
		if(m.group(2).equals(ItemProxLeap.FUNCTION_NAME)){
			Item item=new ItemProxLeap(m);
			dprint_method_end();
			return item;
		}
		// When no check matched, the output is the raw markup followed by the error text, so
		// "`&versiom`" is followed by ERROR_INVALID_FUNCTION.
		Item item=new ItemFunction(m.start(0),m.end(0),m.group(0),null);
		item.strError=ERROR_INVALID_FUNCTION;
		item.strOutput=m.group(0)+item.strError;
		dprint_method_end();
		return item;
	}

	/**
	 * Optional parts that were absent stay null, and translateValue checks the separator and
	 * accumulator marker for that.
	 */
	protected void analyze(Matcher m) {
		dprint_method_start();
		this.strPre=m.group(1);
		this.strPost=m.group(9);
		this.strFunction=m.group(2);
		this.strSeparator=m.group(4);
		this.strInputValue=m.group(5);
		this.strAccumPre=m.group(7);
		this.strInputAccum=m.group(8);
		dprint_method_end();
	}


	public static class ParmVariable{
		public String strComma;
		public String strPre;
		public String strPost;
		public String strPathPre;
		public String strPath;
		public String strPathOut;
		public String strPathPost;
		public String strVariable;
		public String strVariableID;
		public String strRefPathPre;
		public String strRefInputPath;
		public String strSeparator;
		public String strInputValue;
		public String strAccumPre;
		public String strInputAccum;
		public String strPreSpace;
		public String strPostSpace;
		public String strRowPre;
		public String strIndexRow;
		public String strRowPost;
		public String strColumnPre;
		public String strIndexColumn;
		public String strColumnPost;
		public String strRefPath;
		public String strValue;
		public String strExpr;


		public static final String DEFAULT_COMMA=",";
		public static final String DEFAULT_PRE="'";
		public static final String DEFAULT_POST="'";
		public static final String DEFAULT_PATH_PRE="#";
		public static final String DEFAULT_PATH_POST=":";
		public static final String DEFAULT_REF_PATH_PRE="?";
		public static final String DEFAULT_SEPARATOR=":";
		public static final String DEFAULT_ACCUM_PRE="?";
		public static final String DEFAULT_INDEX_PRE="(";
		public static final String DEFAULT_INDEX_POST=")";
	}


	/**
	 * When astrIndex[0] is set, the array needs six entries: row, column, row prefix, row suffix,
	 * column prefix and column suffix; otherwise every index field of the result stays null.
	 */
	protected ParmVariable createParmVariable(Matcher m, String[] astrIndex){
		dprint_method_start();
		dprint(m.group(0));
		ParmVariable pv=new ParmVariable();
		pv.strPathPre=m.group(2);
		pv.strPathOut=m.group(3);
		if(pv.strPathOut!=null){
			pv.strPath=convertPath(pv.strPathOut);
		}else{
			pv.strPath="";
		}
		pv.strPathPost=m.group(4);
		pv.strVariable=m.group(5);
		pv.strVariableID=convertID(pv.strVariable);
		dprint(pv.strVariableID);
		pv.strRefPathPre=m.group(7);
		pv.strRefInputPath=m.group(8);
		pv.strSeparator=m.group(10);
		pv.strInputValue=m.group(11);
		pv.strAccumPre=m.group(13);
		pv.strInputAccum=m.group(14);
		pv.strIndexRow=null;
		pv.strIndexColumn=null;
		if(astrIndex[0]!=null){
			pv.strRowPre=astrIndex[2];
			pv.strIndexRow=astrIndex[0];
			pv.strRowPost=astrIndex[3];
			pv.strColumnPre=astrIndex[4];
			pv.strIndexColumn=astrIndex[1];
			pv.strColumnPost=astrIndex[5];
		}
		dprint(pv);
		dprint_method_end();
		return pv;
	}

	/**
	 * 関数の値を ItemVersion と同じ三つの出力モードで出力する
	 * 
	 * @param strFunctionValue 関数の値
	 * @return TransValue
	 */
	protected TransValue translateValue(String strFunctionValue) {
		dprint_method_start();
		StringBufferNull sbOutput = new StringBufferNull();
		// Mode 0 echoes the captured delimiters, full-width ones included, and uses ";" only when
		// no separator was matched; "`&version;123?123`" with value "0.89" gives
		// "`&version;0.89?0.89`".
		if (mode == 0) {
			sbOutput.append(strPre);
			sbOutput.append(strFunction);
			if (strSeparator != null) {
				sbOutput.append(strSeparator);
			} else {
				sbOutput.append(";");
			}
			sbOutput.append(strFunctionValue);
			// The value is written again after the accumulated prefix only when one was
			// captured.
			if (strAccumPre != null) {
				sbOutput.append(strAccumPre);
				sbOutput.append(strFunctionValue);
			}
			sbOutput.append(strPost);
		} else if (mode == 1) {
			sbOutput.append(" ");
			sbOutput.append(" ");
			sbOutput.append(strFunction);
			sbOutput.append(" ");
			sbOutput.append(strFunctionValue);
			sbOutput.append(" ");
		} else {
			sbOutput.append("`");
			sbOutput.append(strFunction);
			sbOutput.append(";");
			sbOutput.append(strFunctionValue);
			if (strAccumPre != null) {
				sbOutput.append("?");
				sbOutput.append(strFunctionValue);
			}
			sbOutput.append("`");
		}
		// This also replaces the item's stored output, and the returned value never carries an
		// error.
		strOutput = sbOutput.toString();
		TransValue tv = new TransValue();
		tv.strOutput = strOutput;
		tv.strValue = strFunctionValue;
		tv.strError = null;
		dprint_method_end();
		return tv;
	}

	@Override
	public TransValue translateSecond(){
		dprint_method_start();
		TransValue tv=new TransValue();
		tv.strOutput=strOutput;
		tv.strValue=ERROR_INVALID_FUNCTION;
		tv.strError=ERROR_INVALID_FUNCTION;
		dprint_method_end();
		return tv;
	}
}
