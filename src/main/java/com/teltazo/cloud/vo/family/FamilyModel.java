/*
 * Static lookup tables for household roles and relationship labels, plus helpers that turn a role
 * name and a numeric family-type code into one table cell. A family-type code is read by its
 * absolute value. Its hundreds band (100s, 200s, 300s or 400s) picks a table and the remainder
 * picks a column. In the 200s the tens digit (0–3) also picks one of four friend tables.
 * getRoleFamilyTypes maps the role name to a row through getHomeRoleIdx, reads the cell and
 * returns its comma-separated fields trimmed. All state is public static arrays filled at class
 * load, so no setup or call order is needed.
 */
package com.teltazo.cloud.vo.family;

public class FamilyModel {

	/**
	 * Band bases for family-type codes. Codes 0–99 match no table in getRoleFamilyTypes and yield
	 * null. Bands start at 100, 200, 300 and 400, and the remainder inside a band is a column
	 * index: 305 reads column 5 of FAMILY_CONNECTION_2_MATRIX.
	 */
	public static final int FAMILY_TYPE_0_IDX = 0;
	public static final int FAMILY_TYPE_1_IDX = 100;
	public static final int FAMILY_TYPE_2_IDX = 200;
	public static final int FAMILY_TYPE_3_IDX = 300;
	public static final int FAMILY_TYPE_4_IDX = 400;
	
	public static final String[] FAMILY_CATEGORY = {"我家 ", "亲属家", "朋友家", "亲戚家" };
	/**
	 * Six labels, one per column of FAMILY_CONNECTION_1_MATRIX, so the usable codes in the 100
	 * band are 100–105.
	 */
	public static final String[] FAMILY_TYPE_1 = {"父母家", "兄弟家", "妻兄弟家", "岳父家", "姊妹家","妻姊妹家"};
	/**
	 * Seven descriptions indexed in step with FAMILY_TYPE_2. getFriendTypeDesc returns the entry
	 * at the code's remainder inside its 10-wide sub-band.
	 */
	public static final String[] FAMILY_TYPE_2_DESC = {"同学", "同学", "邻居", "朋友", "朋友", "同事", "同事"};	
	/**
	 * Seven labels, one per column of each of the four FAMILY_FRIEND_MATRIX tables, so the usable
	 * remainders in each friend sub-band are 0–6.
	 */
	public static final String[] FAMILY_TYPE_2 = {"[男] 同学家", "[女] 同学家","邻居家","[男] 朋友家","[女] 朋友家","[男] 同事家","[女] 同事家"};	
	/**
	 * Ten labels, matching the ten columns of FAMILY_CONNECTION_2_MATRIX and of
	 * FAMILY_CONNECTION_3_MATRIX, so codes 300–309 and 400–409 are the usable ones.
	 */
	public static final String[] FAMILY_TYPE_3 = {"叔伯家", "姑姑家", "爷爷家", "舅舅家", "姨妈家","外公家","堂兄弟家","堂姊妹家","表兄弟家","表姊妹家"};	
	
	/**
	 * Level strings in the same signed-integer text form as the level suffix of matrix cells such
	 * as "儿子,-1".
	 */
	public static final String FAMILY_TYPE_LEVEL_UPPER = "1";
	public static final String FAMILY_TYPE_LEVEL_PEER = "0";
	public static final String FAMILY_TYPE_LEVEL_LOWER = "-1";
	
	/**
	 * Same three values as the family-type levels. isRoleLevelUpper accepts "1" and also "2",
	 * which some matrix cells carry, but not "3".
	 */
	public static final String ROLE_LEVEL_UPPER = "1";
	public static final String ROLE_LEVEL_PEER = "0";
	public static final String ROLE_LEVEL_LOWER = "-1";
	
	public static final String[] HOME_MODEL_DESCS = {"父亲", "母亲", "子女", "爷爷","奶奶", "外公", "外婆"};
	/**
	 * Fourteen roles in the same order as HOME_ROLE_INDEX.
	 */
	public static final String[] HOME_MODEL_ROLES = {"父亲", "母亲", "儿子","女儿", "爷爷", "奶奶", "外公", "外婆", "儿媳", "孙子", "孙女", "女婿", "外孙", "外孙女"};
	/**
	 * Fourteen entries, one per HOME_MODEL_ROLES position, each holding two comma-separated parts.
	 */
	public static final String[] HOME_MODEL_NICKS = {"中,先生", "华,女士", "中,阿哥","华,格格","中,爷爷","中,奶奶", "华,外公", "华,外婆"
		, "夏,儿媳", "中,小宝", "中,小丫", "夏,女婿", "华,小宝", "华,小丫"};	
	/**
	 * Only these four names make isHomeRoleAdmin return true. They are also the first four entries
	 * of HOME_ROLE_INDEX, that is, row indices 0–3.
	 */
	public static final String[] HOME_ROLES_ADMIN = {"父亲", "母亲", "儿子","女儿"};
	
	//..角色
	public static String[] HOME_ROLE_INDEX = {"父亲", "母亲", "儿子","女儿", "爷爷","奶奶", "外公", "外婆", "儿媳", "孙子", "孙女", "女婿", "外孙", "外孙女"};
	
	//..行: HOME_ROLE_INDEX, 列: FAMILY_TYPE_1 (家庭类别 100 + 列)
	public static String FAMILY_CONNECTION_1_MATRIX[][] = {
			           /* 父母家                兄弟家                 妻兄弟家                 岳父家               姊妹家               妻姊妹家 */
	/** 父亲     */     {"父母家,儿子,儿子家,爷爷",   "兄弟家,兄弟,兄弟家,兄弟","妻兄弟家,姐妹夫 , 姐妹夫家, 妻兄弟", "岳父家,女婿,女婿家,外公", "姊妹家,妻兄弟,妻兄弟家,姐妹夫 ", "妻姊妹家,妻姐妹夫,妻姊妹家,妻姐妹夫"},
	/** 母亲    */       {"公公家,儿媳,儿子家,奶奶", "夫兄弟家,嫂子,夫兄弟家,弟媳", "兄弟家, 姊妹,  夫姊妹家, 妻弟媳", "父母家,女儿,女儿家,外婆", "夫姊妹家,妻弟媳,兄弟家,姊妹", "姊妹家,妻姊妹,姊妹家,妻姊妹"},
	/** 儿子     */     {"爷爷家,孙子,兄弟家,兄弟","叔伯家,侄子,叔伯家,侄子","舅舅家, 外甥,姑妈家,内侄", "外公家,外孙,姊妹家,舅舅", "姑妈家,内侄, 舅舅家,外甥", "姨妈家, 外甥, 姨妈家, 外甥"},	
	/** 女儿     */     {"爷爷家,孙女,兄弟家,姊妹","叔伯家,侄女,叔伯家,侄女","舅舅家,外甥女,姑妈家,内侄女", "外公家,外孙女,姊妹家,姨妈", "姑妈家,内侄女, 舅舅家,外甥女", "姨妈家, 外甥女, 姨妈家, 外甥女"},	
	/** 爷爷      */	   {"","儿子家,爷爷,儿子家,爷爷","","","女儿家,外公,,",""},	
	/** 奶奶     */     {"","儿子家,奶奶,儿子家,奶奶","","","女儿家,外婆,,",""},	
	/** 外公      */	   {"","","","","","女儿家,外公,,"},
	/** 外婆      */	   {"","","","","","女儿家,外婆,,"},		
	/** 儿媳       */     {"","","","","",""},	
	/** 孙子    */      {"","","","","",""},
	/** 孙女      */		{"","","","","",""},	
	/** 女婿   */      {"","","","","",""},
	/** 外孙   */      {"","","","","",""},
	/** 外孙女   */      {"","","","","",""}
	};
	
	//..行: HOME_ROLE_INDEX 前四个角色, 列: FAMILY_TYPE_3 (家庭类别 300 + 列)
	public static String FAMILY_CONNECTION_2_MATRIX[][] = {
	/** 父亲    */    {"叔伯家,侄子,侄子家,伯祖父", "姑姑家,内侄,内侄家,姑爷爷","爷爷家,孙子,孙子家,曾祖父", "舅舅家,外甥, 外甥家, 舅爷爷","姨妈家,外甥, 外甥家, 姨爷爷", "外公家,外孙, 外孙家, 曾外祖父","堂兄弟家,兄弟,堂兄弟家,兄弟","堂姊妹家,妻兄弟,妻堂兄弟家,姐妹夫","表兄弟家,兄弟,表兄弟家,兄弟","表姊妹家,妻兄弟,妻表兄弟家,姐妹夫"},			
	/** 母亲    */    {"夫叔伯家,侄媳,侄子家,伯祖母", "夫姑姑家,内侄媳,内侄家,姑奶奶","夫爷爷家,孙媳,孙子家,曾祖母", "夫舅舅家,外甥媳,外甥家, 舅奶奶","夫姨妈家,外甥媳,外甥家, 姨奶奶", "夫外公家,外孙媳,外孙家, 曾外祖母","夫堂兄弟家,嫂子,夫堂兄弟家,弟媳","夫堂姊妹家,妻弟媳,堂兄弟家,姊妹","夫表兄弟家,嫂子,夫表兄弟家,弟媳","夫表姊妹家,妻弟媳,表兄弟家,姊妹"},			
	/** 儿子 */  {"堂爷爷家,孙子,堂兄弟家,堂兄弟", "姑奶家,内侄孙,舅表兄弟家,表兄弟","曾祖父家,曾孙,侄子家,伯祖父", "舅爷家,外孙,姑表兄弟家,表兄弟","姨奶奶家,外孙,姨表兄弟家,表兄弟", "曾外祖父家,曾外孙,外甥家,舅爷爷", "堂叔伯家,侄子,堂叔伯家,侄子","堂姑妈家,内侄, 堂舅舅家,外甥","表叔伯家,侄子,表叔伯家,侄子","表姑妈家,内侄, 表舅舅家,外甥"},			
	/** 女儿 */  {"堂爷爷家,孙女,堂兄弟家,堂姊妹","姑奶家,内侄女,舅表兄弟家,表姊妹","曾祖父家,曾孙女,侄子家,姑奶奶", "舅爷家,外孙女,姑表兄弟家,表姊妹","姨奶奶家,外孙女,姨表兄弟家,表姊妹", "曾外祖父家,曾外孙女,外甥家,姨奶奶","堂叔伯家,侄女,堂叔伯家,侄女","堂姑妈家,内侄女, 堂舅舅家,外甥女","表叔伯家,侄女,表叔伯家,侄女","表姑妈家,内侄女, 表舅舅家,外甥女"}				
	};	
	
	//..行: HOME_ROLE_INDEX 前四个角色, 列: 家庭类别 400 + 列
	public static String FAMILY_CONNECTION_3_MATRIX[][] = {
	/** 父亲 */      {"岳叔伯家,侄女婿,侄女家,外伯祖父","岳姑姑家,内侄女婿,内侄女家,外姑祖父","岳祖父家,孙女婿,孙女家,外曾祖父","内舅舅家,外甥女婿, 外甥女家, 外舅祖父","内姨妈家,外甥女婿, 外甥女家, 外姨祖父","内外祖父家,外孙女婿, 外孙女家, 外曾外祖父","妻堂兄弟家,姐妹夫 , 堂姐妹夫家, 妻兄弟","妻堂姊妹家,妻姐妹夫,妻堂姊妹家,妻姐妹夫 ","妻表兄弟家,姐妹夫 , 表姐妹夫家, 妻兄弟","妻表姊妹家,妻姐妹夫,妻表姊妹家,妻姐妹夫"},		
	/** 母亲 */      {"叔伯家,侄女,侄女家,外伯祖母","姑姑家,内侄女,内侄女家,外姑祖母","爷爷家,孙女,孙女家,外曾祖母","舅舅家,外甥女,外甥女家, 外舅祖母","姨妈家,外甥女,外甥女家, 外姨祖母","外公家,外孙女,外孙女家,外曾外祖母","堂兄弟家, 姊妹,  夫堂姊妹家, 妻弟媳","堂姊妹家,妻姊妹,堂姊妹家,妻姊妹","表兄弟家, 姊妹,  夫表姊妹家, 妻弟媳","表姊妹家,妻姊妹,表姊妹家,妻姊妹"},            			
	/** 儿子 */      {"母亲的叔伯家,外孙,堂姐妹夫家, 妻兄弟","母亲的姑姑家,内侄孙,表姐妹夫家, 妻兄弟","母亲的爷爷家,曾外孙,侄女家,外伯祖父","母亲的舅舅家,外孙,表姊妹家,表兄弟","母亲的姨妈家,外孙,表姊妹家,表兄弟","母亲的外公家,曾外孙,外甥女家,外舅祖父","堂舅家, 外甥,堂姑妈家,内侄","堂姨妈家,外甥, 堂姨妈家,外甥","表舅家, 外甥,表姑妈家,内侄","表姨妈家,外甥, 表姨妈家,外甥"},            			
	/** 女儿 */    {"母亲的叔伯家,外孙女,堂姊妹家,妻姊妹","母亲的姑姑家,内侄孙女,表姊妹家,妻姊妹","母亲的爷爷家,曾外孙女,侄女家,外姑祖母","母亲的舅舅家,外孙女,表姊妹家,表姊妹","母亲的姨妈家,外孙女,表姊妹家,表姊妹","母亲的外公家,曾外孙女,外甥女家,外姨祖母","堂舅家,外甥女,堂姑妈家,内侄女","堂姨妈家,外甥女, 堂姨妈家,外甥女","表舅家,外甥女,表姑妈家,内侄女","表姨妈家,外甥女, 表姨妈家,外甥女"}            			
	};	
	
	/**
	 * Fourteen rows and fourteen columns, both in HOME_ROLE_INDEX order. Each cell is
	 * "label,level" with a signed integer level, and every diagonal cell is "自己,0". Example: row
	 * 父亲, column 儿子 gives "儿子,-1".
	 */
	public static String HOME_ROLE_MATRIX[][] = {
			        /*父 母 子 女   爷 奶  外公 外婆  儿媳  孙  孙女 女婿 外孙 外孙女*/
	
	/** 父亲  */	  {"自己,0", "爱人,0", "儿子,-1","女儿,-1", "爸爸,1","妈妈,1", "岳父,1","岳母,1","儿媳,-1", "孙子,-2", "孙女,-2", "女婿,-1", "外孙,-2", "外孙女,-2"},				
	/** 母亲  */		{"爱人,0", "自己,0", "儿子,-1","女儿,-1", "公公,1","婆婆,1", "爸爸,1","妈妈,1","儿媳,-1", "孙子,-2", "孙女,-2", "女婿,-1", "外孙,-2", "外孙女,-2"},				
	/** 儿子   */		{"爸爸,1","妈妈,1", "自己,0", "姊妹,0", "爷爷,1","奶奶,1","外公,1", "外婆,1", "爱人,0","儿子,-1","女儿,-1","姐妹夫,0", "外甥,-1","外甥女,-1"},	
	/** 女儿   */		{"爸爸,1","妈妈,1", "兄弟,0", "自己,0",     "爷爷,1","奶奶,1","外公,1", "外婆,1",  "嫂子,0", "侄子,-1", "侄女,-1", "姐妹夫,0", "外甥,-1","外甥女,-1"},			
	/** 爷爷    */		{"儿子,-1","儿媳,-1", "孙子,-2", "孙女,-2","自己,0", "爱人,0",  "亲家,0","亲家母,0","孙媳,-1","曾孙,-2", "曾孙女,-2", "孙女婿,-2", "曾外孙,-2", "曾外孙女,-2"},
	/** 奶奶   */		{"儿子,-1","儿媳,-1", "孙子,-2", "孙女,-2","爱人,0", "自己,0",  "亲家,0","亲家母,0","孙媳,-1","曾孙,-2", "曾孙女,-2", "孙女婿,-2", "曾外孙,-2", "曾外孙女,-2"},	
	/** 外公  */		{"女婿,-1","女儿,-1","外孙,-2","外孙女,-2","亲家,0","亲家母,0","自己,0","爱人,0","外孙媳,-2","曾外孙,-2", "曾外孙女,-2", "外孙女婿,-2", "曾孙,-2", "曾孙女,-2"},
	/** 外婆  */		{"女婿,-1","女儿,-1","外孙,-2","外孙女,-2","亲家,0","亲家母,0","爱人,0","自己,0","外孙媳,-2","曾外孙,-2", "曾外孙女,-2", "外孙女婿,-2", "曾孙,-2", "曾孙女,-2"},
	/** 儿媳  */		{"公公,1","婆婆,1", "爱人,0", "弟媳,0", "祖父,2","祖母,2","外祖父,2", "外祖母,2", "自己,0","儿子,-1","女儿,-1", "姐妹夫,0", "外甥,-1","外甥女,-1"},
	/** 孙子  */		{"爷爷,2","奶奶,2", "爸爸,1", "姑姑,1", "曾祖父,3","曾祖母,3","曾外祖父,3", "曾外祖母,3", "妈妈,1", "自己,0","姊妹,0",  "姑父,1", "表兄弟,0", "表姊妹,0"},
	/** 孙女  */		{"爷爷,2","奶奶,2", "爸爸,1", "姑姑,1", "曾祖父,3","曾祖母,3","曾外祖父,3", "曾外祖母,3", "妈妈,1","兄弟,0", "自己,0", "姑父,1","表兄弟,0", "表姊妹,0"},
	/** 女婿  */	 	{"岳父,1", "岳母,1", "妻兄弟,0", "爱人,0", "外祖父,2", "外祖母,2", "祖父,3", "祖母,2", "妻弟媳,0", "内侄,-1", "内侄女,-1", "自己,0", "儿子,-1","女儿,-1"},	
	/** 外孙  */		{"外公,1", "外婆,1", "舅舅,1", "妈妈,1", "曾外祖父,3", "曾外祖母,3", "曾祖父,3", "曾祖母,3", "舅妈,1", "表兄弟,0", "表姊妹,0", "爸爸,1","自己,0","姊妹,0"},
	/** 外孙女  */	{"外公,1", "外婆,1", "舅舅,1", "妈妈,1", "曾外祖父,3", "曾外祖母,3", "曾祖父,3", "曾祖母,3", "舅妈,1", "表兄弟,0", "表姊妹,0", "爸爸,1", "兄弟,0", "自己,0"},
	};
	
	//..家庭角色
	public static String[] FAMILY_ROLE_INDEX = {"兄弟", "弟媳", "侄子", "侄女",  "嫂子", "妻兄弟", "妻弟媳", "姐妹夫", "姊妹", "妻姐妹夫", "妻姊妹", "外甥", "外甥女"};
	/**
	 * Fourteen rows against thirteen columns in FAMILY_ROLE_INDEX order. Cells use the
	 * "label,level" form, and an empty string marks a pair with no entry.
	 */
	public static String FAMILY_ROLE_MATRIX[][] = {
			        /*1   2     3      4      5      6        7           8       9       10             11           12        13*/
	
	/**   1        */	  {"兄弟,0",    "弟媳,0",    "侄子,-1",  "侄女,-1", "嫂子,0",   "舅哥,0",   "妻弟媳,0", "姐妹夫,0", "姊妹,0",  "妻姐妹夫,0", "妻姊妹,0", "外甥,-1", "外甥女,-1"},
	/**   2        */	{"叔兄弟,0",  "叔弟媳,0",   "侄子,-1", "侄女,-1", "嫂子,0",   "兄弟,0",  "弟媳,0",   "姐妹夫,0", "姑姐,0",    "姐妹夫,0", "姊妹,0",  "外甥,-1", "外甥女,-1"},			
	/**   3        */	{"叔伯,1",     "婶娘,1",     "堂兄弟,0", "堂姊妹,0", "婶娘,1",  "舅舅,1",  "舅妈,1",     "姑父,1",   "姑姑,1",   "姨夫,1",    "姨妈,1",    "表兄弟,0", "表姊妹,0"},	
	/**	  4        */	{"叔伯,1",     "婶娘,1",    "堂兄弟,0", "堂姊妹,0", "婶娘,1",  "舅舅,1",  "舅妈,1",     "姑父,1",   "姑姑,1",   "姨夫,1",    "姨妈,1",    "表兄弟,0", "表姊妹,0"},	
	/**	  5        */	{"儿子,-1",   "儿媳,-1",   "孙子,-2",  "孙女,-2",   "儿媳,-1",  "侄子,-1",  "侄女,-1",   "女婿,-1",  "女儿,-1",  "",         "",            "",         ""},	
	/**   6        */	{"儿子,-1",   "儿媳,-1",    "孙子,-2",  "孙女,-2",   "儿媳,-1",  "侄子,-1",  "侄女,-1",   "女婿,-1",  "女儿,-1",  "",         "",            "",         ""},	
	/**   7        */	{"侄子,-1",  "侄女,-1",    "",        "",          "",         "儿子,-1",   "儿媳,-1",    "",         "",         "女婿,-1",    "女儿,-1",    "孙子,-2",  "孙女,-2"},					
	/**   8        */	{"侄子,-1",  "侄女,-1",    "",        "",           "",        "儿子,-1",    "儿媳,-1",   "",         "",         "女婿,-1",     "女儿,-1",   "孙子,-2","孙女,-2"},					
	/**   9        */	{"叔伯,1",    "婶娘,1",     "叔兄弟,0", "",        "婶娘,1",    "舅舅,1",  "舅妈,1",      "姑父,1",   "姑姑,1",   "",         "姨妈,1",    "表兄弟,0", "表姊妹,0"},	
	/**   10       */	{"爷爷,1",    "奶奶,1",    "叔伯,1",  "",           "奶奶,1",   "舅爷,2",  "舅奶,2",     "",         "姑奶,2",   "",         "",         "",         "" },
	/**   11       */	{"爷爷,1",    "奶奶,1",    "叔伯,1",  "",           "奶奶,1",   "舅爷,2",  "舅奶,2",     "",         "姑奶,2",   "",         "",         "",         ""},					
	/**   12       */	{"叔伯,1",    "", "",     "",          "",            "表兄弟,0",     "",         "",         "",        "",         "",         "姐妹夫,0",  "妻姊妹,0"},
	/**   13       */	{"", "",     "",             "",       "",            "",             "",          "",        "",        "",         "",         "",         ""},						
	/**   14       */	{"", "",     "",             "",       "",            "",             "",          "",        "",        "",         "",         "",          ""},						
	};			
			
				
	//..家庭角色 EXT
	public static String[] EXT_FAMILY_ROLE_INDEX = {"伯祖父","伯祖母", "姑爷爷", "姑奶奶", "舅爷爷", "舅奶奶", "姨爷爷", "姨奶奶","堂兄弟","堂姊妹","表兄弟","表姊妹", "表姐妹夫 "};
	/**
	 * Four rows by thirteen columns in EXT_FAMILY_ROLE_INDEX order. Cells use the "label,level"
	 * form with levels from 0 to 2.
	 */
	public static String[][] EXT_FAMILY_ROLE_MATRIX = {
			             /*伯祖父 伯祖母   姑爷爷  姑奶奶      舅爷爷   舅奶奶    姨爷爷   姨奶奶      堂兄弟  堂姊妹  表兄弟  表姊妹   表姐妹夫*/

					{"叔伯,1","婶娘,1","姑父,1","姑姑,1","舅舅,1","舅妈,1","姨夫,1","姨妈,0","堂兄弟,0","堂姊妹,0","表兄弟,0","表姊妹,0","表姐妹夫,0" },			
	   	           {"叔伯,1","婶娘,1","姑父,1","姑姑,1","舅舅,1","舅妈,1","姨夫,1","姨妈,0","叔弟,0","表姊妹,0","表兄弟,0","表姊妹,0","表姐妹夫,0" },				
	               {"伯祖父,2","伯祖母,2","姑爷爷,2","姑奶奶,2","舅爷爷,2","舅奶奶,2","姨爷爷,2","姨奶奶,2","叔伯,1","姑姑,1","叔伯,1","姑姑,1","舅舅,1"},					
	               {"伯祖父,2","伯祖母,2","姑爷爷,2","姑奶奶,2","舅爷爷,2","舅奶奶,2","姨爷爷,2","姨奶奶,2","叔伯,1","姑姑,1","叔伯,1","姑姑,1","舅舅,1"},					
	};
	
	//..家庭角色 EXT2
	public static String[] EXT2_FAMILY_ROLE_INDEX = {"曾祖父","曾祖母", "曾外祖父", "曾外祖母", "曾孙子", "曾孙女", "曾外孙", "曾外孙女","表嫂", "表弟媳", "侄媳", "外孙媳", "外孙女婿"};
	/**
	 * Four rows by thirteen columns in EXT2_FAMILY_ROLE_INDEX order. Levels here range from -3 to
	 * 3.
	 */
	public static String[][] EXT2_FAMILY_ROLE_MATRIX = {
			            /*曾祖父 曾祖母 曾外祖父 曾外祖母    曾孙子   曾孙女   曾外孙   曾外孙女    表嫂    表弟媳   侄媳 外孙媳  外孙女婿*/
	
				  {"爷爷,2","奶奶,2","外祖父,2","外祖母,2","曾孙子,-3","曾孙女,-3","曾外孙,-3","曾外孙女,-3","表嫂,0","表弟媳,0","侄媳,-1","外孙媳,-2","外孙女婿,-2"},			
				  {"爷爷,2","奶奶,2","外祖父,2","外祖母,2","曾孙子,-3","曾孙女,-3","曾外孙,-3","曾外孙女,-3","表姊妹,0","表姊妹,0","侄媳,-1","外孙媳,-2","外孙女婿,-2"},				
				  {"曾祖父,3","曾祖母,3","外曾祖父,3","外曾祖母,3","孙子,-2","孙女,-2","外孙,-2","外孙女,-2","表姑,1","表姑,1","表嫂,0","外甥媳,-1","外甥女婿,-1"},					
				  {"曾祖父,3","曾祖母,3","外曾祖父,3","外曾祖母,3","孙子,-2","孙女,-2","外孙,-2","外孙女,-2","表姑,1","表姑,1","表嫂,0","外甥媳,-1","外甥女婿,-1"},					
	};
	
	//..家庭角色 EXT3
	public static String[] EXT3_FAMILY_ROLE_INDEX = {"外伯祖父","外伯祖母","外姑祖父", "外姑祖母", "外舅祖父", "外舅祖母", "外姨祖父", "外姨祖母", "外曾外祖父", "外曾外祖母","内侄","内侄女","内侄女婿","内侄媳"};
	/**
	 * Four rows by fourteen columns, matching the fourteen EXT3_FAMILY_ROLE_INDEX names. Levels
	 * range from -1 to 4.
	 */
	public static String[][] EXT3_FAMILY_ROLE_MATRIX = {
			                /*外伯祖父 外伯祖母 外姑祖父 外姑祖母 外舅祖父 外舅祖母 外姨祖父 外姨祖母 外曾外祖父 外曾外祖母 内侄 内侄女 内侄女婿 内侄媳*/
	
				  {"岳叔伯,1","岳婶娘,1","岳姑父,1","岳姑姑,1","内舅舅,1","内舅妈,1","内姨夫,1","内姨妈,1","内外祖父,3","内外祖母,3","内侄,-1","内侄女,-1","内侄女婿,-1","内侄媳,-1"}, 
					{"叔伯,1","婶娘,1","姑父,1","姑姑,1","舅舅,1","舅妈,1","姨夫,1","姨妈,1","外祖父,3","外祖母,3","侄子,-1","侄女,-1","侄女婿,-1","侄媳,-1"},
					{"外伯祖父,2","外伯祖母,2","外姑祖父,2","外姑祖母,2","外舅祖父,3","外舅祖母,3","外姨祖父,3","外姨祖母,3","母亲的外公,4","母亲的外祖母,4","表兄弟,0","表姊妹,0","表姐妹夫,0","表弟媳,0"},	
					{"外伯祖父,2","外伯祖母,2","外姑祖父,2","外姑祖母,2","外舅祖父,3","外舅祖母,3","外姨祖父,3","外姨祖母,3","母亲的外公,4","母亲的外祖母,4","表兄弟,0","表姊妹,0","表姐妹夫,0","表弟媳,0"},	
	};
	
	//..家庭角色 EXT4
	public static String[] EXT4_FAMILY_ROLE_INDEX = {"侄女婿","内侄孙","内侄孙女", "孙女婿", "外甥女婿", "孙媳", "外甥媳","i","j","k","l","m","n"};
	/**
	 * Only the first seven columns carry values. The last six, headed by the single-letter index
	 * names, are empty in every row.
	 */
	public static String[][] EXT4_FAMILY_ROLE_MATRIX = {
			  /* 侄女婿    内侄孙    内侄孙女     孙女婿    外甥女婿      孙媳   外甥媳 i  j k l m n*/
			   {"侄女婿,-1","内侄孙,-3","内侄孙女,-2","孙女婿,-2","外甥女婿,-1","孙媳,-2","外甥媳,-1","","","","","",""},	
				{"侄女婿,-1","内侄孙,-3","内侄孙女,-2","孙女婿,-2","外甥女婿,-1","孙媳,-2","外甥媳,-1","","","","","",""},				
	     	{"表兄弟,0","内侄,-2","内侄女,-1","外甥,-1","姐妹夫,0","侄媳,-1","表弟媳,0","","","","","",""},		
	       {"表兄弟,0","内侄,-2","内侄女,-1","外甥,-1","姐妹夫,0","侄媳,-1","表弟媳,0","","","","","",""},		
	};
	
	//..朋友类别
	public static String[] FRIEND_ROLE_INDEX = {"父亲的","母亲的","子女的","的夫人","的先生","的子女","的父亲","的母亲","先生","女士","子女","母-父的","父-母的"};
	/**
	 * Four rows by thirteen columns in FRIEND_ROLE_INDEX order. Besides "label,level" cells, some
	 * cells hold the single-letter labels F or S with level 0.
	 */
	public static String[][] FRIEND_ROLE_MATRIX = {	
			          /*1  .2   3   .4    5  .6    7   .8    9  .10 .11  .12   .13*/
	/**    1  */     {"F,0","爱人的,0","子女的,-1","的夫人,0","的先生,0","的子女,-1","先生,0","女士,0","的先生,0","的女士,0","的子女,-1","F,0", "爱人的,0"},
	/**    2  */     {"爱人的,0", "F,0","子女的,-1","的夫人,0","的先生,0","的子女,-1","先生,0","女士,0","的先生,0","的女士,0","的子女,-1","爱人的,0", "F,0"},	
	/**    3  */     {"叔叔,1","阿姨,1","F,0", "阿姨,1","叔叔,1","S,0","叔叔,1","阿姨,1","的叔叔,1","的阿姨,1","S,0","阿姨,1","叔叔,1"},
	/**    4  */     {"叔叔,1","阿姨,1","F,0", "阿姨,1","叔叔,1","S,0","叔叔,1","阿姨,1","的叔叔,1","的阿姨,1","S,0","阿姨,1","叔叔,1"},										
	};
	
	//..相关家庭 FAM3 (家庭类别 230 + 列), 行: 父亲 母亲 儿子 女儿, 列: FAMILY_TYPE_2
	public static String FAMILY_FRIEND_MATRIX_3[][] = {  
                      {"子女的同学家,的父亲,子女的同学家,的父亲","子女的同学家,的父亲,子女的同学家,的父亲","邻居家,先生,邻居家,先生","子女的朋友家,的父亲,子女的朋友家,的父亲","子女的朋友家,的父亲,子女的朋友家,的父亲","子女的的同事家,的父亲,子女的同事家,的父亲","子女的同事家,的父亲,子女的同事家,的父亲"},                                     
                      {"子女的同学家,的母亲,子女的同学家,的母亲","子女的同学家,的母亲,子女的同学家,的母亲","邻居家,女士,邻居家,女士","子女的朋友家,的母亲,子女的朋友家,的母亲","子女的朋友家,的母亲,子女的朋友家,的母亲","子女的同事家,的母亲,子女的同事家,的母亲","子女的同事家,的母亲,子女的同事家,的母亲"},                   
                      {"[姊妹]同学家,子女的,[女]同学家,子女的","[姊妹]同学家,子女的,[姊妹]同学家,子女的","邻居家,子女,邻居家,子女","[姊妹]朋友家,子女的, [女]朋友家,子女的", "[姊妹]朋友家,子女的, [姊妹]朋友家,子女的","[姊妹]同事家,子女的, [女]同事家,子女的","[姊妹]同事家,子女的,[姊妹]同事家,子女的"},                
                      {"[男]同学家,子女的,[兄弟]同学家,子女的","[女]同学家,子女的,[女]同学家,子女的","邻居家,子女,邻居家,子女","[男]朋友家,子女的, [兄弟]朋友家,子女的","[女]朋友家,子女的, [女]朋友家,子女的","[男]同事家,子女的, [兄弟]同事家,子女的","[女]同事家,子女的,[女]同事家,子女的"},
	};	 
	
	//..相关家庭 FAM2 (家庭类别 220 + 列), 行: 父亲 母亲 儿子 女儿, 列: FAMILY_TYPE_2
	public static String FAMILY_FRIEND_MATRIX_2[][] = {  
                     {"子女的同学家,的父亲,子女的同学家,的父亲","子女的同学家,的父亲,子女的同学家,的父亲","邻居家,先生,邻居家,先生","子女的朋友家,的父亲,子女的朋友家,的父亲","子女的朋友家,的父亲,子女的朋友家,的父亲","子女的的同事家,的父亲,子女的同事家,的父亲","子女的同事家,的父亲,子女的同事家,的父亲"},                                     
                     {"子女的同学家,的母亲,子女的同学家,的母亲","子女的同学家,的母亲,子女的同学家,的母亲","邻居家,女士,邻居家,女士","子女的朋友家,的母亲,子女的朋友家,的母亲","子女的朋友家,的母亲,子女的朋友家,的母亲","子女的同事家,的母亲,子女的同事家,的母亲","子女的同事家,的母亲,子女的同事家,的母亲"},                   
                     {"[男]同学家,子女的,[男]同学家,子女的","[女]同学家,子女的,[姊妹]同学家,子女的","邻居家,子女,邻居家,子女","[男]朋友家,子女的, [男]朋友家,子女的","[女]朋友家,子女的, [姊妹]朋友家,子女的","[男]同事家,子女的, [男]同事家,子女的","[女]同事家,子女的,[姊妹]同事家,子女的"},                
                     {"[姊妹]同学家,子女的,[姊妹]同学家,子女的","[兄弟]同学家,子女的,[男]同学家,子女的","邻居家,子女,邻居家,子女","[兄弟]朋友家,子女的, [兄弟]朋友家,子女的","[兄弟]朋友家,子女的, [男]朋友家,子女的","[兄弟]同事家,子女的, [兄弟]同事家,子女的","[兄弟]同事家,子女的,[男]同事家,子女的"},
	};	 
	
	//.相关家庭 FAM1 (家庭类别 210 + 列), 行: 父亲 母亲 儿子 女儿, 列: FAMILY_TYPE_2
	public static String FAMILY_FRIEND_MATRIX_1[][] = {
 {"爱人的同学家,的先生,[女]同学家,父-母的","爱人的同学家,的先生,爱人的同学家,的先生","邻居家,先生,邻居家,先生","爱人的朋友家,的先生,[女]朋友家,父-母的","爱人的朋友家,的先生,爱人的朋友家,的先生","爱人的同事家,的先生,[女]同事家,父-母的","爱人的同事家,的先生,爱人的同事家,的先生"},                                     
 {"[男]同学家,母-父的,爱人的同学家,的夫人","[女]同学家,同学,[女]同学家,母亲的","邻居家,女士,邻居家,女士","[男]朋友家,母-父的,爱人的朋友家,的夫人","[女]朋友家,朋友,[女]朋友家,母亲的","[男]同事家,母-父的,爱人的同事家,的夫人","[女]同事家,母亲的,[女]同事家,母亲的"},                   
 {"母亲的同学家,的子女,父亲的同学家,的子女","母亲的同学家,的子女,母亲的同学家,的子女","邻居家,子女,邻居家,子女","母亲的朋友家,的子女,父亲的朋友家,的子女","母亲的朋友家,的子女,母亲的朋友家,的子女","母亲的同事家,的子女,父亲的同事家,的子女","母亲的同事家,的子女,母亲的同事家,的子女"},                
 {"母亲的同学家,的子女,父亲的同学家,的子女","母亲的同学家,的子女,母亲的同学家,的子女","邻居家,子女,邻居家,子女","母亲的朋友家,的子女,父亲的朋友家,的子女","母亲的朋友家,的子女,母亲的朋友家,的子女","母亲的同事家,的子女,父亲的同事家,的子女","母亲的同事家,的子女,母亲的同事家,的子女"},
};
	
	//.相关家庭 FAM0 (家庭类别 200 + 列), 行: 父亲 母亲 儿子 女儿, 列: FAMILY_TYPE_2
	public static String FAMILY_FRIEND_MATRIX_0[][] = {
		  {"[男]同学家,父亲的,[男]同学家,父亲的","[女]同学家,父-母的,爱人的同学家,的先生","邻居家,先生,邻居家,先生","[男]朋友家,父亲的,父亲的[男]朋友家,父亲的","[女]朋友家,父-母的,爱人的朋友家,的先生","[男]同事家,父亲的,[男]同事家,父亲的","[女]同事家,父-母的,爱人的同事家,的先生"},                                     
		 {"爱人的同学家,的夫人,爱人的同学家,的夫人", "爱人的同学家,的夫人,[男]同学家,母-父的","邻居家,女士,邻居家,女士", "爱人的朋友家,的夫人,爱人的朋友家,的夫人","爱人的朋友家,的夫人,[男]朋友家,母-父的", "爱人的同事家,的夫人,爱人的同事家,的夫人","爱人的同事家,的夫人,[男]同事家,母-父的"},                   
		 {"父亲的同学家,的子女,父亲的同学家,的子女", "父亲的同学家,的子女,母亲的同学家,的子女","邻居家,子女,邻居家,子女","父亲的朋友家,的子女,父亲的朋友家,的子女", "父亲的朋友家,的子女,母亲的朋友家,的子女","父亲的同事家,的子女,父亲的同事家,的子女","父亲的同事家,的子女,母亲的同事家,的子女"},                
	 	{"父亲的同学家,的子女,父亲的同学家,的子女", "父亲的同学家,的子女,母亲的同学家,的子女","邻居家,子女,邻居家,子女","父亲的朋友家,的子女,父亲的朋友家,的子女", "父亲的朋友家,的子女,母亲的朋友家,的子女","父亲的同事家,的子女,父亲的同事家,的子女","父亲的同事家,的子女,母亲的同事家,的子女"},
	};

	/**
	 * Linear scan using exact, case-sensitive String.equals. A null role returns false without
	 * scanning, and the first match returns at once.
	 */
	public static boolean isHomeRoleAdmin(String role) {
		boolean b = false;
		if (role != null) {
			for (int i = 0; i < HOME_ROLES_ADMIN.length; i++) {
				if (role.equals(HOME_ROLES_ADMIN[i])) {
					return true;
				}
			}
			return b;
		}
		return b;
	}

	/**
	 * True only for the exact strings "1" and "2". Null, "0", negative levels and "3" all give
	 * false.
	 */
	public static boolean isRoleLevelUpper(String level) {
		boolean b = level != null && ("1".equals(level) || "2".equals(level));
		return b;
	}

	/**
	 * Returns the position of roleName in HOME_ROLE_INDEX, or -1 for null or no match. The loop
	 * does not stop at a match, so with duplicate names the last position would win; the list as
	 * given has none.
	 */
	public static int getHomeRoleIdx(String roleName) {
		if (roleName == null) {
			return -1;
		}
		int roleIdx = -1;
		for (int i = 0; i < HOME_ROLE_INDEX.length; i++) {
			if (roleName.equals(HOME_ROLE_INDEX[i])) {
				roleIdx = i;
			}
		}
		return roleIdx;
	}

	public static boolean isFriendType(int familyTypeTo) {
		// The sign is dropped, so 205 and -205 both count as friend types. The whole 200–299 band
		// qualifies, though getRoleFamilyTypes maps only 200–239.
		int ft = Math.abs(familyTypeTo);
		return ft >= 200 && ft < 300;
	}

	public static String getFriendTypeDesc(int familyTypeTo) {
		int ft = Math.abs(familyTypeTo);
		// The four sub-band checks are disjoint, so at most one sets p. Example: 215 gives p = 5
		// and returns FAMILY_TYPE_2_DESC[5], while 207 gives p = 7, past the seven entries, so
		// null. A code outside 200–239 matches no branch, leaves p at 0 and yields the first
		// description.
		int p = 0;
		if (ft >= 200 && ft < 210) {
			p = ft - 200;
		}
		if (ft >= 210 && ft < 220) {
			p = ft - 210;
		}
		if (ft >= 220 && ft < 230) {
			p = ft - 220;
		}
		if (ft >= 230 && ft < 240) {
			p = ft - 230;
		}
		if (p < FAMILY_TYPE_2_DESC.length) {
			return FAMILY_TYPE_2_DESC[p];
		}
		return null;
	}

	// 按角色和家庭类别 (100-499) 查对应的连接矩阵, 返回按逗号拆分并去掉空白的各项
	public static String[] getRoleFamilyTypes(String role, int familyType) {
		if (role == null) {
			return null;
		}
		// Dropping the sign makes -103 resolve exactly like 103.
		int ft = Math.abs(familyType);
		// An unknown role name gives -1 here and therefore a null result.
		int roleIdx = getHomeRoleIdx(role);
		if (roleIdx < 0) {
			return null;
		}
		String[] typeMatrix = null;
		int position;
		String type;
		// All 14 roles have a row in this table, so the length check passes for every index. The
		// column offset must stay below 6, since a larger one throws
		// ArrayIndexOutOfBoundsException. Example: role 母亲 (index 1) with code 103 reads
		// "父母家,女儿,女儿家,外婆".
		if (ft >= 100 && ft < 200) {
			if (roleIdx >= FAMILY_CONNECTION_1_MATRIX.length) {
				return null;
			}
			position = ft - 100;
			type = FAMILY_CONNECTION_1_MATRIX[roleIdx][position];
		} else if (ft >= 200 && ft < 300) {
			// The friend tables have rows only for the first four roles, so indices 4 and above
			// return null.
			if (roleIdx > 3) {
				return null;
			}
			int p = 0;
			// The tens digit chooses the table and the units digit the column: 212 picks
			// FAMILY_FRIEND_MATRIX_1, column 2.
			if (ft >= 200 && ft < 210) {
				p = ft - 200;
				typeMatrix = FAMILY_FRIEND_MATRIX_0[roleIdx];
			}
			if (ft >= 210 && ft < 220) {
				p = ft - 210;
				typeMatrix = FAMILY_FRIEND_MATRIX_1[roleIdx];
			}
			if (ft >= 220 && ft < 230) {
				p = ft - 220;
				typeMatrix = FAMILY_FRIEND_MATRIX_2[roleIdx];
			}
			if (ft >= 230 && ft < 240) {
				p = ft - 230;
				typeMatrix = FAMILY_FRIEND_MATRIX_3[roleIdx];
			}
			// Codes 240–299 match none of the four sub-bands, leave typeMatrix null and return
			// null here.
			if (typeMatrix == null) {
				return null;
			}
			position = p;
			// p must be below 7, the column count of each friend table, or the read throws.
			type = typeMatrix[position];
		} else if (ft >= 300 && ft < 400) {
			// Only four rows exist, so roles after 女儿 return null. The offset ft - 300 must be
			// below 10.
			if (roleIdx >= FAMILY_CONNECTION_2_MATRIX.length) {
				return null;
			}
			position = ft - 300;
			type = FAMILY_CONNECTION_2_MATRIX[roleIdx][position];
		} else {
			// This branch is also reached for codes below 100. Only 400–499 continue, so 0–99 and
			// 500 or more return null.
			if (ft < 400 || ft >= 500) {
				return null;
			}
			if (roleIdx >= FAMILY_CONNECTION_3_MATRIX.length) {
				return null;
			}
			position = ft - 400;
			// Four rows and ten columns, so the offset ft - 400 must be below 10.
			type = FAMILY_CONNECTION_3_MATRIX[roleIdx][position];
		}
		if (type == null) {
			return null;
		}
		// String.split drops trailing empty strings, so "女儿家,外公,," becomes two fields and
		// "父母家,儿子,儿子家,爷爷" becomes four. An empty cell becomes a one-element array holding an empty
		// string, not null or an empty array.
		String[] familyTypes = type.split(",");
		for (int i = 0; i < familyTypes.length; i++) {
			String s = familyTypes[i];
			if (s != null) {
				// Trimming removes the spaces some cells carry around fields, so " 姐妹夫家" becomes
				// "姐妹夫家".
				familyTypes[i] = s.trim();
			}
		}
		// split builds a new array, so callers may change the result without touching the table.
		return familyTypes;
	}
		
}
