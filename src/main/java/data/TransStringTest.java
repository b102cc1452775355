/*
 * Tests for TransString, which rewrites a marked-up text in which "name:value" defines a variable,
 * 'name' refers to one, [...] holds an expression and # headings form a scope path. Each test
 * builds a TransString from an input string and a mode number, calls translate, then reads
 * getStrOutput or getCountError, so the getters are only checked after translate has run. The
 * expected strings show that results are filled in after "=" or "＝", and references get the
 * defined value after a colon. Lookup errors are written into the text between "!" marks.
 */
package data;

import static org.junit.Assert.assertEquals;

import cmn.D;

import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import value.Expression;

public class TransStringTest {

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	/**
	 * Expression.resetOption is a static call, so it runs before every test to give each test the
	 * same reset option state, whatever earlier tests changed.
	 */
	@Before
	public void setUp() throws Exception {
		Expression.resetOption();
	}

	/**
	 * The skip pattern must find the backtick item starting at offset 0, so the match covers the
	 * item from its opening backtick.
	 */
	@Test
	public void test() {
		String str = "`&version`";
		Matcher m = ItemSkip.PATTERN_SKIP.matcher(str);
		assertEquals(true,m.find());
		assertEquals(0,m.start(0));
	}

	/**
	 * Whitespace and a bare number are the only input, and there is no assertion, so this passes
	 * as long as translate does not throw.
	 */
	@Test
	public void test0() {
		TransString transString = new TransString("\t\n123\n", 0);
		transString.translate();
	}
	@Test
	public void test1() {
		// The backtick version item keeps its text and gains ";0.89" before the closing backtick.
		TransString transString = new TransString("`&version`", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("`&version;0.89`",strOutput);
	}

	@Test
	public void test2() {
		// Leading blanks, trailing tab and the following lines come back exactly as given; only
		// the item grows.
		TransString transString = new TransString("   `&version`    \t\n123\n", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("   `&version;0.89`    \t\n123\n",strOutput);
	}
	@Test
	public void test3() {
		// A definition whose value is a plain literal is returned unchanged.
		TransString transString = new TransString("\"abc:123\"", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"abc:123\"",strOutput);
	}

	@Test
	public void test4() {
		TransString transString = new TransString("## abc\n### def\n", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("## abc\n### def\n",strOutput);
	}

	/**
	 * Same input and expectation as test4.
	 */
	@Test
	public void test5() {
		TransString transString = new TransString("## abc\n### def\n", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("## abc\n### def\n",strOutput);
	}

	@Test
	public void test6() {
		// The reference 'abc' on the second line is filled from the definition above it and
		// becomes 'abc:123'.
		TransString transString = new TransString("\"abc:123\"\n'abc'", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"abc:123\"\n'abc:123'",strOutput);
	}
	@Test
	public void test7() {
		// A trailing "=" gets the result with thousands separators: 130,000×200 = 26,000,000.
		TransString transString = new TransString("[130,000×200=]", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("[130,000×200=26,000,000]",strOutput);
	}
	@Test
	public void test8() {
		// The yen unit on the first operand is carried to the result (26,000,000円), while ㎡ on the
		// second operand is not.
		TransString transString = new TransString("[130,000円×200㎡=]", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("[130,000円×200㎡=26,000,000円]",strOutput);
	}
	@Test
	public void test9() {
		// The version item inside an expression is expanded to ";0.89", and 0.89 is also used as
		// the operand, so the result is 0.89.
		TransString transString = new TransString("[`&version`=]", 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("[`&version;0.89`=0.89]",strOutput);
	}

	@Test
	public void test11() {
		// This test has no assertion, so it only requires that translate completes on this mix of
		// definitions and a formula.
		TransString transString = new TransString("\"路線価:85,000円\"\n\n" +
				"\"側方路線価:85,000円\"\n\n" +
				"\"側方路線影響加算率:0.03\"　普通住宅、角地\n\n" +
				"\"地積:215平米\"  ==不明　仮の地積==\n" +
				"”高槻土地:('路線価:85,000円'+'側方路線価:85,000円'×'側方路線影響加算率:0.03')×'地積:215平米'＝18,823,250円\"\n"
				, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		D.dprint(strOutput);
	}

	@Test
	public void testDeleteSymbol(){
		Pattern PATTERN_DELETE_ID_SYMBOL = Pattern.compile("[`:?\\[\\]!\";'$%()=\\-^~|{}+<>/,・＾！”：；＃＄％＆’（）＝ー～｜｛｝［］＋＊＜＞？。、【】]");
		Matcher m = PATTERN_DELETE_ID_SYMBOL.matcher("abc;[\"def");
		D.dprint(m);
		// The find call in this argument moves the matcher onto its first match, which group(0)
		// below requires. In "abc;[\"def" that match is ";" at index 3, ahead of "[".
		D.dprint(m.find());
		assertEquals(";",m.group(0));
	}

	@Test
	public void testSample1(){
		// A comma-grouped value with a unit is kept as written.
		String strInput = "\"基礎控除額:1,100,000円\"";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals(strInput,strOutput);
	}
	
	@Test
	public void testSample3(){
		// The references point to definitions on later lines and still resolve: 130,000円×200㎡ =
		// 26,000,000円. The "&2" inside the name is left alone.
		String strInput = "\"評価額&2:'路線価'×'地積'=\"\n" +
				"\"路線価:130,000円\"\n" +
				"\"地積:200㎡\"\n";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"評価額&2:'路線価:130,000円'×'地積:200㎡'=26,000,000円\"\n" +
				"\"路線価:130,000円\"\n" +
				"\"地積:200㎡\"\n",strOutput);
	}

	@Test
	public void testSampleSmple4(){
		// Under "# 所得税" and "## 不動産所得", a name ending in "?" gets the heading path /root/所得税/不動産所得
		// inserted after the "?".
		String strInput = "# 所得税\n## 不動産所得\n" +
				"\"総収入金額?:3,600,000円\"";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("# 所得税\n## 不動産所得\n"
					+ "\"総収入金額?/root/所得税/不動産所得:3,600,000円\""
				,strOutput);
	}
	@Test
	public void testSampleSmple5(){
		// The stale result "4" is replaced by the recomputed 3. The second line has no "=", so it
		// stays as it is.
		String strInput = "\"計算結果を見たい:1+2 = 4\"\n"
				+ "\"復興税込みの税率:20%×1.021\"\n";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"計算結果を見たい:1+2 = 3\"\n"
				+ "\"復興税込みの税率:20%×1.021\"\n"
				,strOutput);
	}
	@Test
	public void testSampleSmple6(){
		// "=?" produces the result, then "?" and the formula with each reference replaced by its
		// parenthesized value: 3,600,000 − 1,200,000 = 2,400,000円.
		String strInput = "\"総収入金額:3,600,000円\"\n" +
				"\"必要経費:1,200,000円\"\n" +
				"\"所得金額:'総収入金額'-'必要経費'=?\""
				;
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"総収入金額:3,600,000円\"\n"
				+ "\"必要経費:1,200,000円\"\n"
				+ "\"所得金額:'総収入金額:3,600,000円'-'必要経費:1,200,000円'=2,400,000円?(3,600,000円)-(1,200,000円)\""
				,strOutput);
	}
	@Test
	public void testSampleSmple7(){
		// The full-width "＝" also triggers calculation, and the space before it is kept:
		// 90,000×2.1% = 1,890円. The bracket on the next line then uses that computed value: 90,000
		// + 1,890 = 91,890円.
		String strInput = "\"再差引所得税額:90,000円\"\n" +
				"\"復興特別所得税額:'再差引所得税額'×2.1%＝ \"\n" +
				"所得税及び復興特別所得税額　['再差引所得税額'＋'復興特別所得税額'＝]"
				;
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"再差引所得税額:90,000円\"\n" +
				"\"復興特別所得税額:'再差引所得税額:90,000円'×2.1%＝ 1,890円\"\n" +
				"所得税及び復興特別所得税額　['再差引所得税額:90,000円'＋'復興特別所得税額:1,890円'＝91,890円]"
				,strOutput);
	}
	@Test
	public void testSampleSmple8(){
		// A reference written as 'name:?' gets the value 180 followed by "?" and the defining
		// formula 100+80.
		String strInput = "\"受取利息:100+80=\"\n" +
				"'受取利息:?'";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"受取利息:100+80=180\"\n"
				+ "'受取利息:180?100+80'"
				,strOutput);
	}
	@Test
	public void testSampleSmple9(){
		// The rounding flag |d0| stays at the end and the result goes in front of it.
		// 1,000×(15%×1.021) = 153.15 is written as 153, and the full-width parentheses are
		// accepted.
		String strInput = "\"受取配当金:1,000\"\n" +
				"['受取配当金'×（15%×1.021）|d0|]";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("\"受取配当金:1,000\"\n"
				+ "['受取配当金:1,000'×（15%×1.021）=153|d0|]"
				,strOutput);
	}
	@Test
	public void testSampleSmple10(){
		// Heading levels may jump, as from ### to #####, and plain text lines between headings all
		// pass through unchanged.
		String strInput = "## 第２編_居住者の納税義務\n" +
				"### 第１章_通則\n" +
				"##### 第２１条_所得税額の計算の順序\n" +
				"　居住者の（以下、省略）\n" +
				"### 第２章_課税標準及びその計算並びに所得控除\n" +
				"#### 第１節_課税標準\n" +
				"##### 第２２条_課税標準\n" +
				"　居住者に対し（以下、省略）\n" +
				"#### 第２節_各種所得の金額の計算";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("## 第２編_居住者の納税義務\n" +
				"### 第１章_通則\n" +
				"##### 第２１条_所得税額の計算の順序\n" +
				"　居住者の（以下、省略）\n" +
				"### 第２章_課税標準及びその計算並びに所得控除\n" +
				"#### 第１節_課税標準\n" +
				"##### 第２２条_課税標準\n" +
				"　居住者に対し（以下、省略）\n" +
				"#### 第２節_各種所得の金額の計算"
				,strOutput);
	}
	@Test
	public void testSampleSample11(){
		// 10,000÷3 = 3,333.33… is written as 3,333 by d0, 3,333.4 by u1 and 3,333.33 by r2. The
		// two named rules give 3,000 and 3,300, dropping the digits below the thousands and the
		// hundreds place.
		String strInput = "[10,000÷3|d0|]\n[10,000÷3|u1|]\n[10,000÷3|r2|]\n" +
		"[10,000÷3|千円未満切捨て|]\n[10,000÷3|百円未満切捨て|]";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("[10,000÷3=3,333|d0|]\n[10,000÷3=3,333.4|u1|]\n[10,000÷3=3,333.33|r2|]\n"
				+ "[10,000÷3=3,000|千円未満切捨て|]\n[10,000÷3=3,300|百円未満切捨て|]"
				,strOutput);
	}
	@Test
	public void testSampleSample13(){
		// The first '合計' resolves under its own heading to 200. '総合計' is not under 小分類 but has one
		// definition overall, so it gets 1500. The last '合計' matches both 900 and 200, so the
		// duplicate error marker is written after the name.
		String strInput = "# 大分類\n" +
		"\"合計:900\"\n" +
		"\"総合計:1500\"\n" +
		"## 中分類\n" +
		"\"合計:200\"\n" +
		"'合計'　　　　　同じ中分類にある合計200となる\n" +
		"### 小分類\n" +
		"'総合計'       同じ小分類にないので、全体から探し、大分類にある総合計1500になる\n" +
		"'合計'　　　　　同じ小分類にないので、全体から探し、合計が２つあるのでエラーになる";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("# 大分類\n" +
				"\"合計:900\"\n" +
				"\"総合計:1500\"\n" +
				"## 中分類\n" +
				"\"合計:200\"\n" +
				"'合計:200'　　　　　同じ中分類にある合計200となる\n" +
				"### 小分類\n" +
				"'総合計:1500'       同じ小分類にないので、全体から探し、大分類にある総合計1500になる\n" +
				"'合計!変数が複数見つかった!'　　　　　同じ小分類にないので、全体から探し、合計が２つあるのでエラーになる"
				,strOutput);
	}



	@Test
	public void testSampleSample14(){
		// Each '#path:name:value' reference already holds the value its path selects, so the
		// expected output equals the input.
		String strInput = "# 大分類\n" +
		"変数定義　\"合計:900\"\n" +
		"## 中分類\n" +
		"変数定義　\"合計:200\"\n" +
		"### 小分類１\n" +
		"変数定義　\"合計:100\"\n" +
		"'#..:合計:200'　　　　　　　「..」は、一つ上の見出し（中分類）を指す\n" +
		"'#細分類:合計:50'　　　　　　自分の下の見出し「細分類」を指す\n" +
		"'#/大分類/中分類:合計:200'　一番上から辿り、「大分類」の下の「中分類」を指す\n" +
		"#### 細分類\n" +
		"変数定義　\"合計:50\"\n" +
		"### 小分類２\n"+
		"変数定義　\"合計:80\"\n"+
		"'#//細分類:合計:50'　「//」は辿る道を省略し、どこかにある「細分類」を指します"
		;
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("# 大分類\n" +
				"変数定義　\"合計:900\"\n" +
				"## 中分類\n" +
				"変数定義　\"合計:200\"\n" +
				"### 小分類１\n" +
				"変数定義　\"合計:100\"\n" +
				"'#..:合計:200'　　　　　　　「..」は、一つ上の見出し（中分類）を指す\n" +
				"'#細分類:合計:50'　　　　　　自分の下の見出し「細分類」を指す\n" +
				"'#/大分類/中分類:合計:200'　一番上から辿り、「大分類」の下の「中分類」を指す\n" +
				"#### 細分類\n" +
				"変数定義　\"合計:50\"\n" +
				"### 小分類２\n"+
				"変数定義　\"合計:80\"\n"+
				"'#//細分類:合計:50'　「//」は辿る道を省略し、どこかにある「細分類」を指します"
				,strOutput);
	}
	@Test
	public void testSampleSample15(){
		// The absolute single-level, "../sibling" and "." path forms are added; all already hold
		// their selected values, so nothing changes.
		String strInput = "# 大分類\n" +
		"変数定義　\"合計:900\"\n" +
		"## 中分類\n" +
		"変数定義　\"合計:200\"\n" +
		"### 小分類１\n" +
		"変数定義　\"合計:100\"\n" +
		"'#..:合計:200'　　　　　　　「..」は、一つ上の見出し（中分類）を指す\n" +
		"'#細分類:合計:50'　　　　　　自分の下の見出し「細分類」を指す\n" +
		"'#/大分類/中分類:合計:200'　一番上から辿り、「大分類」の下の「中分類」を指す\n" +
		"'#/大分類:合計:900'　　　　　一番上から辿り、「大分類」を指す\n" +
		"'#../小分類２:合計:80'　　　一つ上の見出しの下の「小分類２」を指す\n" +
		"'#.:合計:100'　　　　　　　「.」は自分自身を指す\n" +
		"#### 細分類\n" +
		"変数定義　\"合計:50\"\n" +
		"### 小分類２\n"+
		"変数定義　\"合計:80\"\n"+
		"'#//細分類:合計:50'　「//」は辿る道を省略し、どこかにある「細分類」を指します"
		;
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("# 大分類\n" +
			"変数定義　\"合計:900\"\n" +
			"## 中分類\n" +
			"変数定義　\"合計:200\"\n" +
			"### 小分類１\n" +
			"変数定義　\"合計:100\"\n" +
			"'#..:合計:200'　　　　　　　「..」は、一つ上の見出し（中分類）を指す\n" +
			"'#細分類:合計:50'　　　　　　自分の下の見出し「細分類」を指す\n" +
			"'#/大分類/中分類:合計:200'　一番上から辿り、「大分類」の下の「中分類」を指す\n" +
			"'#/大分類:合計:900'　　　　　一番上から辿り、「大分類」を指す\n" +
			"'#../小分類２:合計:80'　　　一つ上の見出しの下の「小分類２」を指す\n" +
			"'#.:合計:100'　　　　　　　「.」は自分自身を指す\n" +
			"#### 細分類\n" +
			"変数定義　\"合計:50\"\n" +
			"### 小分類２\n"+
			"変数定義　\"合計:80\"\n"+
			"'#//細分類:合計:50'　「//」は辿る道を省略し、どこかにある「細分類」を指します"
			,strOutput);
	
	}
	@Test
	public void testSampleSample16(){
		// The path '#/配当所得' finds nothing, so the not-found marker goes after the name and the
		// rest of the reference stays. The full path /所得金額/配当所得 resolves to 2,000円 and is left as
		// written.
		String strInput = "# 所得金額\n" +
		"## 利子所得\n" +
		"\"国税?/root/所得金額/利子所得:100円\"\n" +
		"## 配当所得\n" +
		"\"国税?/root/所得金額/配当所得:2,000円\"\n" +
		" 　　      /所得金額 が必要なのが分かる\n" +
		"# 税額計算\n" +
		"配当所得の国税を使いたいが、エラーになる\n" +
		"'#/配当所得:国税?/配当所得:'\n" +
		"   　　　　 　　 /所得金額 が抜けている\n" +
		"配当所得の国税を使いたい、これはOK\n" +
		"'#/所得金額/配当所得:国税?/root/所得金額/配当所得:2,000円'\n" +
		"  /所得金額 を追加";
		
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals("# 所得金額\n" +
			"## 利子所得\n" +
			"\"国税?/root/所得金額/利子所得:100円\"\n" +
			"## 配当所得\n" +
			"\"国税?/root/所得金額/配当所得:2,000円\"\n" +
			" 　　      /所得金額 が必要なのが分かる\n" +
			"# 税額計算\n" +
			"配当所得の国税を使いたいが、エラーになる\n" +
			"'#/配当所得:国税!変数が見つからない!?/配当所得:'\n" +
			"   　　　　 　　 /所得金額 が抜けている\n" +
			"配当所得の国税を使いたい、これはOK\n" +
			"'#/所得金額/配当所得:国税?/root/所得金額/配当所得:2,000円'\n" +
			"  /所得金額 を追加"
		,strOutput);
	}

	@Test
	public void testSampleSample17(){
		// This runs translate on empty input with no assertion on the result.
		String strInput = "";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		D.dprint(null);
	}

	@Test
	public void testSampleSample(){
		// Empty input must yield empty output.
		String strInput = "";
		TransString transString = new TransString(strInput, 0);
		transString.translate();
		String strOutput = transString.getStrOutput();
		assertEquals(strInput,strOutput);
	}

	@Test
	public void testMode1() {
		// Mode 1 gives plain " name value " text without the signs.
		TransString transString = new TransString("\"a:100+20=\"\n'a'\n[`&version`=]", 1);
		transString.translate();
		// Backticks and brackets also become spaces, and the version value 0.89 appears both in
		// the item and as the result.
		assertEquals(" a 100+20=120 \n a 120 \n   &version 0.89 =0.89 ", transString.getStrOutput());
	}

	@Test
	public void testMode2() {
		// Other modes replace the user's full-width quotes, brackets and separators with the defaults.
		TransString transString = new TransString("”a：1+2＝”\n’a’\n［’a’＝］\n‘&version‘", 2);
		transString.translate();
		// The user's full-width "＝" is kept as written, while the quotes, colon, brackets and
		// backtick are replaced; 1+2 gives 3.
		assertEquals("\"a:1+2＝3\"\n'a:3'\n['a:3'＝3]\n`&version;0.89`", transString.getStrOutput());
	}

	@Test
	public void testDuplicateDefinition() {
		// Two definitions of a name under one heading are both errors, and so is a reference to it.
		TransString transString = new TransString("\"a:1\"\n\"a:2\"\n'a'", 0);
		transString.translate();
		assertEquals("\"a!変数が複数見つかった!:1\"\n\"a!変数が複数見つかった!:2\"\n'a!変数が複数見つかった!'", transString.getStrOutput());
		// The count comes back as the String "3": one for each definition and one for the
		// reference.
		assertEquals("3", transString.getCountError());
	}

}
