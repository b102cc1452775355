/*
 * Converts a text file in place: the file is read whole into memory, copied to a ".bak" file
 * beside it, passed through TransString, and then overwritten with the result. If conversion
 * errors occur, they are printed and also written to a ".err" file. The static fields carry data
 * between steps, so openAction must run before replaceAction, which must run before saveAction.
 */
package application;

import cmn.D;

import data.TransString;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

public class Main
{
	public static String strSrcFileName	= null;
	public static String strDstFileName	= null;
	public static String strSrcDir			= null;
	public static String strDstDir			= null;
	public static String strSrc;
	public static String strDst;
	public static int    cntError;
	public static String strError;

	public static void main(String[] args)
	{
		String strFileName = null;
		try { strFileName = args[0]; }	//	引数が存在しない場合は例外が発生する
		catch(Exception e)
		{
			printMsg("ファイル名を指定してください");
			// Only a missing argument ends with a nonzero status; later failures print a message
			// and return from main.
			System.exit(-1);
		}
		boolean rv = openAction(strFileName);
		if( !rv ) return;
		//	拡張子のない名前を作る
		File file = new File(strFileName);
		String strFileTrunc;
		try
		{
			String strPath = file.getCanonicalPath();
			// The dot is searched in the file name alone, e.g. /a/b/x.txt gives /a/b/x and /a.b/x stays.
			int posDot = strPath.lastIndexOf(".");
			strFileTrunc = posDot <= strPath.lastIndexOf(File.separatorChar) ? strPath : strPath.substring(0, posDot);
		}
		catch(IOException e) { printMsg("???"); return; }
		D.dprint(strFileTrunc);
		//	バックアップファイルをセーブしておく
		Path pathSrc = Paths.get(strFileName);
		String strBack = strFileTrunc + ".bak";
		Path pathDst = Paths.get(strBack);
		// Files.copy without a replace option throws if the target exists, so any old backup is
		// removed first.
		try { Files.deleteIfExists( pathDst ); }
		catch(IOException e) { printMsg("既存のバックアップファイルが削除できませんでした"); return; }
		try { Files.copy( pathSrc , pathDst ); }
		catch(IOException e) { printMsg("バックアップファイルが作成できませんでした"); return; }
		rv = replaceAction();
		if( !rv ) return;
		rv = saveAction(strFileName);
		if( !rv ) return;
		System.out.println("変換エラー　" + cntError);
		if( cntError != 0 )
		{
			//	エラーを表示する
			System.out.println(strError);
			//	エラーファイルを作成する
			String strFileError = strFileTrunc + ".err";
			File fileError = new File(strFileError);
			try
			{
				FileWriter fileWriter = new FileWriter(fileError);
				fileWriter.write(strError);
				fileWriter.close();
			}
			catch(IOException e) { printMsg("エラーファイルの書込ができませんでした"); D.dprint_method_end(); }
		}
	}

	static boolean replaceAction()
	{
		TransString transString = new TransString(strSrc, 0);
		transString.translate();
		strDst = transString.getStrOutput();
		// getCountError returns text, so it is parsed here into the number shown and tested below.
		cntError = Integer.parseInt(transString.getCountError());
		ArrayList<String> listError = transString.getListError();
		// An empty error list joins to an empty string.
		strError = String.join("\n", listError);
		printMsg("変換しました");
		return true;
	}

	static boolean openAction(String strFileName)
	{
		D.dprint_method_start();
		D.dprint(strFileName);
    	File file = new File(strFileName);
    	// The buffer is sized from the byte length; for a missing file this is 0, but the
    	// FileReader then fails below.
    	int length = (int) file.length();
    	FileReader fr = null;
    	try { fr = new FileReader(file); }
    	catch(Exception e) { printMsg("ファイルのオープンができませんでした"); D.dprint_method_end(); return false; }
    	// Only the chars read are kept, not the unfilled end of the buffer.
    	char[] aCh = new char[length+2];
    	int lengthRead = 0;
    	// read returns -1 for an empty file; clamping it to 0 makes the source text empty.
    	try { lengthRead = Math.max(fr.read(aCh), 0); }
    	catch(IOException e) { printMsg("ファイルの読込ができませんでした"); D.dprint_method_end(); return false; }
    	try { fr.close(); }
    	catch(IOException e) { printMsg("ファイルのクローズができませんでした"); D.dprint_method_end(); return false; }
		strSrc = String.valueOf(aCh, 0, lengthRead);
		strSrcFileName = file.toString();
		// getParent gives null when the name has no directory part.
		strSrcDir    = new File(strSrcFileName).getParent();
		D.dprint(strSrcFileName);
		printMsg( "ファイルを読込みました");
		D.dprint(strSrc);
		D.dprint_method_end();
		return true;
	}

	static boolean saveAction(String strFileName)
	{
		D.dprint_method_start();
		D.dprint( "+" + strSrcFileName + "+");
		// Writes to the path stored by openAction, not to the strFileName parameter, which is
		// unused here.
		File file = new File(strSrcFileName);
		try
		{
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(strDst);
			fileWriter.close();
		}
		catch(IOException e) { printMsg("ファイルの書込ができませんでした"); D.dprint_method_end(); return false; }
		printMsg("元テキストを上書保存しました");
		D.dprint_method_end();
		return true;
	}

    static void printMsg(String strMsg)
    {
    	System.out.println(strMsg);
    }

}
