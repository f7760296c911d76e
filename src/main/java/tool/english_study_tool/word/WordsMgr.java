/*
 * WordsMgr wraps one word id and a Context and reads each field of that word through the DBHelper
 * held by ProjectCommon.shared(context), turning several of them into styled
 * SpannableStringBuilder text for display. Static helpers split free text into runs of letters,
 * underscores and periods, lowercase each run and resolve it to a dictionary entry, trying stems
 * with -ed, -s/-es or -ing removed when the exact spelling is absent. Each entry found is stored
 * once under its own word name in a caller-supplied TreeMap and appended, in first-seen order, to
 * a parallel list. getSpannableString is the shared styler behind the reBuild methods: it styles
 * every occurrence of given substrings found in a lowercased copy of the text.
 */
package tool.english_study_tool.word;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import tool.com.MyLog;
import tool.com.ProjectCommon;
import tool.db.DBHelper;
import tool.english_study_tool.R;

public final class WordsMgr
{
	/**
	 * Used on every instance call to reach ProjectCommon.shared and the app resources.
	 */
	private Context m_Context;
	
	private int m_nWordID;
	
	/**
	 * Held only in memory: SetWordType and GetWordType are its sole readers and writers, and it
	 * starts at 0.
	 */
	private int m_nWordType = 0;
	
	public WordsMgr(int WordID, Context context)
	{
		m_Context = context;
		m_nWordID = WordID;
	}
	
	public int GetWordID()
	{
		return m_nWordID;
	}
	
	public String GetWordName()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.GetWordName(m_nWordID);
	}
	
	
	//if no show name, return wordname
	public String GetShowName()
	{
		// Names from m_ShowNameMap take priority, and both a missing entry and an empty string
		// fall back to the stored word name.
		String sWordName = ProjectCommon.shared(m_Context).m_ShowNameMap.get(m_nWordID);
		if(sWordName==null || sWordName.equals(""))
		{
			sWordName = ProjectCommon.shared(m_Context).m_DBHelper.GetWordName(m_nWordID);
		}
		return sWordName;
	}
	
	
	
	
	public String GetPhonetics()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.GetPhonetics(m_nWordID);
	}
	
	
	public String GetChMeaningAndWordTranform()
	{
		// The stored meaning holds the two characters backslash and n where a break belongs, so
		// they are replaced with a real newline. The transform text is then appended with no
		// separator.
		String sMeaning = ProjectCommon.shared(m_Context).m_DBHelper.GetChMeaning(m_nWordID).replace("\\n", "\n");
		
		String transfrom = ProjectCommon.shared(m_Context).m_DBHelper.GetWordsTransform(m_nWordID);
		
		return sMeaning+transfrom;
	}
	
	
	public String GetEnMeaning()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.GetEnMeaning(m_nWordID).replace("\\n", "\n");
	}
	
	
	//return sp
	public SpannableStringBuilder GetStudyNoteAndMnemonic()
	{
		String studyNote = ProjectCommon.shared(m_Context).m_DBHelper.GetStudyNote(m_nWordID);
		String studyMnemonic;
		
		studyMnemonic = ProjectCommon.shared(m_Context).m_DBHelper.GetStudyMnemonic(m_nWordID);
		// The value "#*#" from the database is treated exactly like an empty mnemonic.
		if(studyMnemonic.equals("#*#"))
		     studyMnemonic ="";
		
		SpannableStringBuilder sp = new SpannableStringBuilder(""); 
		
		// Three cases: a note gives a green label plus the note; no note and no mnemonic gives
		// only a gray placeholder; a mnemonic is always appended after its own green label. A
		// newline separates the two parts only when the note came first.
		if(!studyNote.equals(""))
			{
					String text="我的助记：";
					SpannableStringBuilder strSP = new SpannableStringBuilder(text);
					strSP.setSpan(new ForegroundColorSpan(Color.rgb(57, 156, 102)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					strSP.append(studyNote);
					sp.append(strSP);
			}
			else
			{
				if(studyMnemonic.equals(""))
				{
					String text="无助记，点击上方按钮进行编辑或采纳";
					SpannableStringBuilder strSP = new SpannableStringBuilder(text);
					strSP.setSpan(new ForegroundColorSpan(Color.rgb(104,104, 104)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.append(strSP);
				}
			}
		
		if(!studyMnemonic.equals(""))//采纳
			{
				if(!studyNote.equals(""))
					sp.append("\n");
				String text="我的采纳：";
				SpannableStringBuilder strSP = new SpannableStringBuilder(text);
				strSP.setSpan(new ForegroundColorSpan(Color.rgb(57, 156, 102)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				strSP.append(studyMnemonic);
				sp.append(strSP);
			}
		
		return sp;
	}
	
	//return sp
	public SpannableStringBuilder GetStudyYuFa()
	{
		String myYuFa = ProjectCommon.shared(m_Context).m_DBHelper.GetMyYuFa(m_nWordID);
		
		String yuFa =ProjectCommon.shared(m_Context).m_DBHelper.GetYuFa(m_nWordID);
		
		SpannableStringBuilder sp = new SpannableStringBuilder(""); 
		
		// Same layout as the note and mnemonic text, with the user's own grammar first and the
		// stored grammar second. Here an empty stored value has no sentinel to strip.
		if(!myYuFa.equals(""))
			{
					String text="我的语法：";
					SpannableStringBuilder strSP = new SpannableStringBuilder(text);
					strSP.setSpan(new ForegroundColorSpan(Color.rgb(57, 156, 102)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					strSP.append(myYuFa);
					sp.append(strSP);
			}
			else
			{
				if(yuFa.equals(""))
				{
					String text="无语法，点击上方按钮进行编辑或采纳";
					SpannableStringBuilder strSP = new SpannableStringBuilder(text);
					strSP.setSpan(new ForegroundColorSpan(Color.rgb(104,104, 104)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					sp.append(strSP);
				}
			}
		
		if(!yuFa.equals(""))//采纳
			{
				if(!myYuFa.equals(""))
					sp.append("\n");
				String text="我的采纳：";
				SpannableStringBuilder strSP = new SpannableStringBuilder(text);
				strSP.setSpan(new ForegroundColorSpan(Color.rgb(57, 156, 102)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				strSP.append(yuFa);
				sp.append(strSP);
			}
		
		return sp;
	}
	
	
	
	public String[][] GetExample()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.GetExampleByWordID(m_nWordID);
	}
	
	
	public String getNearRvString()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.getNearRvStringByWordID(m_nWordID);
	}
	
	
	public String getPhrase()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.getPhraseByWordID(m_nWordID);
	}
	
	public String getElse()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.getElseByWordID(m_nWordID);
	}
	
	
	public String getEditer()
	{
		return ProjectCommon.shared(m_Context).m_DBHelper.getEditerByWordID(m_nWordID);
	}
	
	
	public int GetWordType()
	{
		return m_nWordType;
	}
	
	public void SetWordType(int pType)
	{
		m_nWordType = pType;
	}
	
	//判断是否是-ed结尾的动词过去式或过去分词，判断以后是取不带ed的单词
	private static ProjectCommon.WordDataStruct IsGQS_GQFC(TreeMap<String, ProjectCommon.WordDataStruct> WordMap, String sWord, DBHelper dbhelper)
	{
		int len = sWord.length();
		ProjectCommon.WordDataStruct WordData = null;
		
		// Needs at least two characters, which GetWord ensures before calling. Stems are tried in
		// order, and any stem already a key in WordMap is skipped so that a collected base is not
		// added again. "saved" gives "save" (drop d), "walked" gives "walk" (drop ed).
		String ed = sWord.substring(len-2, len);
		if(ed.equals("ed"))
		{
			if(!IsWordSave(WordMap, sWord.substring(0, len-1)))
			{
				WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-1));
				if(WordData!=null) return WordData;
			}
			if(!IsWordSave(WordMap, sWord.substring(0, len-2)))
			{
				WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-2));
				if(WordData!=null) return WordData;
			}
			// Doubled consonant before "ed": for "stopped" (len 7) the characters at 4 and 3 are
			// both 'p', so "stop" is tried.
			if((len>=4) && (sWord.substring(len-3, len-2).equals(sWord.substring(len-4, len-3))))
			{
				if(!IsWordSave(WordMap, sWord.substring(0, len-3)))
				{
					WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-3));
					if(WordData!=null) return WordData;
				}
			}
			
			// For "tried" (len 5) the character at 2 is 'i', so "tr"+"y" = "try" is looked up.
			// This last result is returned even when it is null.
			if((len>=3) && (sWord.substring(len-3, len-2).equals("i")))//trie 
			{
				if(!IsWordSave(WordMap, sWord.substring(0, len-3) + "y"))
				{
					WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-3) + "y");
				}
			}
		}
		
		return WordData;
	}
	
	
	//判断是否现在进行时，判断以后是取不带ing的单词
	private static ProjectCommon.WordDataStruct IsXZFC(TreeMap<String, ProjectCommon.WordDataStruct> WordMap, String sWord, DBHelper dbhelper)
	{
		int len = sWord.length();
		ProjectCommon.WordDataStruct WordData = null;
		
		// Shorter words cannot end in "ing", and the substring below would fail on them.
		if(len<3) return null;
		
		String suffix = sWord.substring(len-3, len);
		if(suffix.equals("ing"))
		{
			// Order: drop "ing" ("walking" to "walk"), then drop it and add "e" ("making" to
			// "make"), then undouble. For "running" (len 7) the characters at 3 and 2 are both
			// 'n', giving "run". Last comes "i" before "ing" turned into "y".
			if(!IsWordSave(WordMap, sWord.substring(0, len-3)))
			{
				WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-3));
				if(WordData!=null) return WordData;
			}
			
			if(!IsWordSave(WordMap, sWord.substring(0, len-3)+"e"))
			{
				WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-3)+"e");
				if(WordData!=null) return WordData;
			}
			
			if((len>=5) && (sWord.substring(len-4, len-3).equals(sWord.substring(len-5, len-4))))
			{
				if(!IsWordSave(WordMap, sWord.substring(0, len-4)))
				{
					WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-4));
					if(WordData!=null) return WordData;
				}
			}
			
			if((len>=4) && (sWord.substring(len-4, len-3).equals("i")))//trie 
			{
				if(!IsWordSave(WordMap, sWord.substring(0, len-4) + "y"))
				{
					WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-4) + "y");
				}
			}
		}
		
		return WordData;
	}
	
	

	//判断是否是-s -es结尾的名词复数或者动词第三人称单数，判断以后是取不带s,es的单词
	private static ProjectCommon.WordDataStruct IsFS_DSRC(TreeMap<String, ProjectCommon.WordDataStruct> WordMap, String sWord, DBHelper dbhelper)
	{
		int len = sWord.length();
		ProjectCommon.WordDataStruct WordData = null;
		
		// GetWord guarantees at least two characters, which both suffix checks need.
		String suffix = sWord.substring(len-1, len);
		if(suffix.equals("s"))
		{
			// "books" gives "book". Because "es" also ends in "s", the "es" stems below are tried
			// only after this single-letter stem has failed.
			if(!IsWordSave(WordMap, sWord.substring(0, len-1)))
			{
				WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-1));
				if(WordData!=null) return WordData;
			}
		}
		
		
		if(WordData==null)
		{
			if(sWord.substring(len-2, len).equals("es"))
			{
				if(!IsWordSave(WordMap, sWord.substring(0, len-2)))
				{
					WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-2));
					if(WordData!=null) return WordData;
				}
				
				// "cities" (len 6) has 'i' at index 3, so "cit"+"y" = "city" is tried.
				if((len>=3) && (sWord.substring(len-3, len-2).equals("i")))//trie 
				{
					if(!IsWordSave(WordMap, sWord.substring(0, len-3) + "y"))
					{
						WordData = dbhelper.GetWordDataByWordName(sWord.substring(0, len-3) + "y");
					}
				}
			}
		}
		
		return WordData;
	}
		
	
	private static ProjectCommon.WordDataStruct GetWord(TreeMap<String, ProjectCommon.WordDataStruct> WordMap, String sWord, DBHelper dbhelper)
	{
		ProjectCommon.WordDataStruct WordData = null;
    	// The exact spelling always wins. Inflection stems are tried only when it is absent, in
    	// the order -ed, then -s/-es, then -ing, and the first hit is kept.
    	WordData = dbhelper.GetWordDataByWordName(sWord); //判断是否有这个单词
    	
    	if((WordData==null) && (sWord.length()>=2))//判断是否是以s, es, ed, ing结尾的变形单词，如果找到了就返回找到的WordData
    	{
    		WordData = IsGQS_GQFC(WordMap, sWord, dbhelper);
    		if(WordData==null)
    		{
    			WordData = IsFS_DSRC(WordMap, sWord, dbhelper);
    			if(WordData==null)
    			{
    				WordData = IsXZFC(WordMap, sWord, dbhelper);
    			}
    			
    		}
    	}
    	
    	return WordData;
	}
	
	private static boolean IsWordSave(TreeMap<String, ProjectCommon.WordDataStruct> WordMap, String sWord)
	{
		return WordMap.containsKey(sWord);
	}
	
	/**
	 * Returns 1 when a new entry was stored and 0 otherwise. The map key is the found entry's own
	 * name, not the token. A repeated "books" therefore finds "book" already stored, the stem
	 * check skips it, and nothing is added twice.
	 */
	private static  int AddWords(TreeMap<String, ProjectCommon.WordDataStruct> WordMap, ArrayList<ProjectCommon.WordDataStruct> WordList, String sWord, DBHelper dbhelper)
	{
		int i=0;
		
		if(!IsWordSave(WordMap, sWord))
		{
			 ProjectCommon.WordDataStruct WordData;
        	 WordData = GetWord(WordMap, sWord, dbhelper);
        	 if(WordData != null)
        	 {
        		 WordMap.put(WordData.m_sWordName, WordData);
        		 WordList.add(WordData);
        		 i++;
        	 }
        	 else if(sWord.endsWith("."))// a sentence-final period: look the word up without it
        		 i = AddWords(WordMap, WordList, sWord.substring(0, sWord.length()-1), dbhelper);
		}
        return i;
	}
	
	
	public static void ExtraWords(TreeMap<String, ProjectCommon.WordDataStruct> WordMap, ArrayList<ProjectCommon.WordDataStruct> WordList, String sWordsText, Context context)
	{
		
		// Both containers are cleared, so after the call they describe only this text.
		WordMap.clear();
		WordList.clear();
		
        String sWord = "";
        char cTemp;
        int nTextLength = sWordsText.length();
        int nWordCount = 0;
        
        //general words
        for(int i=0; i<=nTextLength; i++)
        {
            if(i<nTextLength)
            {
                cTemp = sWordsText.charAt(i);
            }
            else
            {
            	cTemp = ' ';
            }
            
            // Only ASCII letters, underscore and period build a token, so "don't" splits into
            // "don" and "t", and digits or hyphens end a token.
            if((cTemp>='a' && cTemp<='z') || (cTemp>='A' && cTemp<='Z') || (cTemp=='_') || (cTemp=='.'))
            {
                sWord = sWord + cTemp;
            }
            else
            {
                // This is a reference comparison. It still separates the cases, because the reset
                // below assigns the literal "" while any appended character yields a new string
                // object.
                if(sWord != "")
                {
                    nWordCount = nWordCount + AddWords(WordMap, WordList, sWord.toLowerCase(), ProjectCommon.shared(context).m_DBHelper);
                }
                
                sWord = "";
            }
        }
	}
	
	public static ProjectCommon.WordDataStruct[] GetWordsArrayFromMap(TreeMap<String, ProjectCommon.WordDataStruct> WordMap)
	{
		// A TreeMap iterates in ascending key order, so this array is alphabetical by word name.
		// The list version keeps the order of first appearance in the text.
		ProjectCommon.WordDataStruct[] res = new ProjectCommon.WordDataStruct[WordMap.size()];
		Set<Map.Entry<String, ProjectCommon.WordDataStruct>> entrys = WordMap.entrySet();

		int index=0;
		for(Map.Entry<String, ProjectCommon.WordDataStruct> entry : entrys) 
		{
			res[index] = entry.getValue();
			index++;
		}
		
		return res;
	}
	
	public static ProjectCommon.WordDataStruct[] GetWordsArrayFromList(ArrayList<ProjectCommon.WordDataStruct> WordList)
	{
	     int size = WordList.size();
	     
	     ProjectCommon.WordDataStruct res[] = new ProjectCommon.WordDataStruct[size];
		 for(int i=0;i<size;i++)
		 {
			 res[i]=WordList.get(i);
		 }
		  return res;
	}
	
	public static SpannableString GetMeanSpannableStr(String mean)
	{
		// Both the symbol replacement and the gray tail apply only when the full-width bracket
		// occurs after position 0. The gray span starts at the bracket's index as found before
		// replacement and runs to the end of the replaced text.
		int gray_start = mean.indexOf("［");
		if(gray_start>0)
		{
			String replaceStr[] = new String[]{"@", "#", "$", "%", "^", "&", "*"};
			String replaceTo[] =new String[]{"第三人称单数", "复数", "过去式", "过去分词", "现在分词", "比较级", "最高级"};
			for (int i = replaceTo.length - 1; i >= 0; i--) 
			{
				mean=mean.replace(replaceStr[i], replaceTo[i]);
			}
		}
		
		SpannableString sp = new SpannableString(mean);
		if(gray_start>0)
		{
			sp.setSpan(new ForegroundColorSpan(0xFF888888), gray_start, mean.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		
		   return sp;
	}
	 
	
	private SpannableStringBuilder getSpannableString(String string,String[] panStr,int[] fontSize,int[] fontColor, String[] fontURL, int[] fontStyle, int[] bColor, boolean[] underLine)
	{
		SpannableStringBuilder spStringBuilder =new SpannableStringBuilder(string); 
	    // Matches are searched in this lowercased copy while spans go on the original-case builder
	    // at the same indices. Patterns must therefore already be lowercase to match.
	    String s=string.toLowerCase();
	    
		
		if(panStr!=null){
			// The style arrays run parallel to panStr by index, and any of them may be null. A 0,
			// null or false entry skips that one style for that pattern.
			for(int i=0,panStrL=panStr.length;i<panStrL;i++)
			{
				int panStrContentL=panStr[i].length();
				int start=s.indexOf(panStr[i]);
				int end=0;
				while (start>=0)
				{
					end=start+panStrContentL;
					if(fontSize!=null&&fontSize[i]>0)
					spStringBuilder.setSpan(new AbsoluteSizeSpan(fontSize[i]), start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
   		            if(fontColor!=null&&fontColor[i]!=0)
   		            spStringBuilder.setSpan(new ForegroundColorSpan(fontColor[i]), start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
   		            if(fontURL!=null&&fontURL[i]!=null)
   		            spStringBuilder.setSpan(new URLSpan(fontURL[i]), start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
   		            if(fontStyle!=null&&fontStyle[i]!=0)
   		            spStringBuilder.setSpan(new StyleSpan(fontStyle[i]), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
   		            if(bColor!=null&&bColor[i]!=0)
   		            spStringBuilder.setSpan(new BackgroundColorSpan(bColor[i]), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
   		            if(underLine!=null&&underLine[i])
	  		        spStringBuilder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// The next search starts at the end of the current match, so occurrences of
					// one pattern never overlap. Spans from later patterns are layered over
					// earlier ones.
					start=s.indexOf(panStr[i],end);
				
				}
			}
		}
		

		return spStringBuilder;
	}
	

	
	public SpannableStringBuilder reBuildNearRvSring(String nearRvString,Context context){
		if(nearRvString.length()<=0) 
		{
			
    		        return new SpannableStringBuilder("");
    	}
	
		
		
		
	    String[]  panStr={context.getString(R.string.NearWord),context.getString(R.string.RvWord)};
	    // The size is 15sp converted to pixels by ProjectCommon.sp2px, plus one. Both label
	    // strings share that size and the deep_green colour parsed from its resource string.
	    int  fs=(int) (ProjectCommon.shared(m_Context).sp2px(15f)+1);
	    int []  fontSize={fs,fs};
	    int []      fontColor={Color.parseColor(context.getString(R.color.deep_green)),Color.parseColor(context.getString(R.color.deep_green))};    
		return getSpannableString(nearRvString, panStr, fontSize, fontColor,null,null,null,null);
	}
	
	
		public SpannableStringBuilder reBuildElseSring(String elseString,Context context){
			if(elseString.length()<=0) 
			{
				
	    		        return new SpannableStringBuilder("");
	    	}
		
			
			
			
		    // Same styling as the near-word text, applied to the two "else" label strings.
		    String[]  panStr={context.getString(R.string.ElseWord),context.getString(R.string.ElseWord1)};
		    int  fs=(int) (ProjectCommon.shared(m_Context).sp2px(15f)+1);
		    int []  fontSize={fs,fs};
		    int []      fontColor={Color.parseColor(context.getString(R.color.deep_green)),Color.parseColor(context.getString(R.color.deep_green))};    
			return getSpannableString(elseString, panStr, fontSize, fontColor,null,null,null,null);
		}
	
	
	public SpannableStringBuilder reBuildEditerSring(String editerString,Context context){
		if(editerString.length()<=0) 
    	{
    		return new SpannableStringBuilder("");
    	}
		
		
		//编辑者名字加粗并添加下划线
		String[] editerInfo=null;
		// The text must contain a space after index 0, in the form "<seconds> <name>". Field 0 is
		// parsed as a long, so non-numeric input throws NumberFormatException, and field 1 is
		// shown bold and underlined.
		if(editerString.indexOf(" ")<=0)
		{
	     return new SpannableStringBuilder("");
		}
		editerInfo=editerString.split(" ");
        String srcString="该单词由"+editerInfo[1]+"于";
        srcString+=ProjectCommon.shared(context).getDateBySeconds(Long.parseLong(editerInfo[0]))+"重新编辑整理";
        String[] panStr={editerInfo[1]};
        int[] fonSty = {Typeface.BOLD};
        boolean[] underLine ={true};
        return getSpannableString(srcString,panStr,null,null,null,fonSty,null,underLine);
	}
	

 public SpannableStringBuilder reBuildExampleString(String[][] example,String word,String[] tranWord)
 {
	 SpannableStringBuilder sp = new SpannableStringBuilder(""); 
	 boolean isHaveEG = false;
	 // The first entry's sentence stands for the whole set: if it is missing or empty, only the
	 // gray "no examples" text is produced.
	 if(example!=null&&example[0][0]!=null&&!example[0][0].equals(""))
	 {
		 String srcString="";
		 ArrayList<String> al = new ArrayList<String>();
		 isHaveEG = true;
		 String liju = "";
		 int index;
		int exampleLen = example.length;
		 
		// Each translation marks highlighted parts as text between pairs of "||". For "x||y||z"
		// the first "||" is at 1, so reading starts at 3 and takes "y" up to the next "||" at 4.
		// The search then jumps past that closing pair and looks for another opening pair. The
		// scan stops at the first null translation.
		for(int i=0;i<exampleLen;i++)//原句||翻译句||原句||翻译句;
		{
			liju = example[i][1];
			if(liju==null)
				break;
			index = liju.indexOf("||");
			if(index>0)
				index +=2;
			while(index>0)
			{
				String subStr = liju.substring(index,liju.indexOf("||", index));
				al.add(subStr);
				index = liju.indexOf("||", index)+2;
				index = liju.indexOf("||", index);
				if(index>0)
					index +=2;
			}
		}
		// Everything before this index is a marked translation piece and gets gray text.
		int  Chid = al.size();
		for(int i=0;i<exampleLen;i++)
		{
			
			// Entries with an empty sentence are skipped. The rest contribute "sentence, newline,
			// translation without ||", with a newline between entries except after the last index.
			if(!example[i][0].equals("")){
			srcString+=example[i][0]+"\n"+example[i][1].replace("||", "");
			al.add(example[i][0]);
			if(i<exampleLen-1)
			srcString+="\n";
			}
		}
		 // Sentences sit between Chid and this index and get a light gray background. The word and
		 // its transformed forms follow and get red text, so a sentence containing the word gets
		 // both.
		 int cixing = al.size();
		 al.add(word);
		 if(tranWord!=null)//单词规范化和转换
		 {
			 // Transformed forms are added in reverse order. Each is also written to the error
			 // log.
			 for(int i=tranWord.length-1;i>=0;i--)
			 {
				 al.add(tranWord[i]);
				 MyLog.log("tranWord["+i+"] = "+tranWord[i], MyLog.E);
			 }
		 }
			  int len = al.size();
		      String[] mStr=new String[len];
		      int[] mColr=new int[len];
		      int[] mBcolor=new int[len];
		      
			  for (int i=0;i<len;i++){
				   mStr[i] = al.get(i).toLowerCase();
				   //例句翻译用灰色字体
				   if (i<Chid){
					   mColr[i]= Color.GRAY;	
					   mBcolor[i]=0;
					}
				   else if (i<cixing){
					   mColr[i]= 0;	
					   mBcolor[i] =Color.argb(255, 200, 200, 200);//例句灰色背景
				   }
					    else{
					    	 mColr[i]= Color.RED;	
					    	 mBcolor[i] =0;
					    }
			  }
			   sp = getSpannableString(srcString, mStr, null, mColr,null,null,mBcolor,null);
			   
	 }
	 
	   if(!isHaveEG)
	   {
		   String text="该单词目前没有收录例句";
			SpannableStringBuilder chSP = new SpannableStringBuilder(text);
			chSP.setSpan(new ForegroundColorSpan(m_Context.getResources().getColor(R.color.gray_color)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.append(chSP);
	   }
	        
		 return sp;
	 
 }
 
 
 public SpannableStringBuilder getWordInfo()
 {
	 // The three counts are shown with their sum as the total. For {3, 1, 2} the total is 6. All
	 // three at zero produce only the gray "not reviewed yet" line.
	 int[] num = ProjectCommon.shared(m_Context).m_DBHelper.GetReviewInfo(m_nWordID);
	 
	 
	 SpannableStringBuilder sp = new SpannableStringBuilder(""); 
	 
	 if(num[0]==0&&num[1]==0&&num[2]==0)
	 {
		 String text="该单词还没有复习过";
			SpannableStringBuilder chSP = new SpannableStringBuilder(text);
			chSP.setSpan(new ForegroundColorSpan(m_Context.getResources().getColor(R.color.gray_color)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.append(chSP);
	 }
	 else
	 {
		 String text="总学习次数:"+(num[0]+num[1]+num[2])+"\t\t"+"认识次数:"+num[0]+"\n";
		 text+="模糊次数:"+num[1]+"\t\t"+"忘记次数:"+num[2];
		 SpannableStringBuilder enSP = new SpannableStringBuilder(text);
		 enSP.setSpan(new ForegroundColorSpan(Color.BLACK) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 sp.append(enSP);
		 sp.append("\n");
		 
		 text="（注：所有统计的次数不包括选择忘记后重复出现的加强测试）";
			SpannableStringBuilder chSP = new SpannableStringBuilder(text);
			chSP.setSpan(new ForegroundColorSpan(m_Context.getResources().getColor(R.color.gray_color)) ,0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sp.append(chSP);
	 }
	 return sp;
 }

	
	//get the word pos list for changing word color
	public static ArrayList<int[]> GetWordPosList(String sWordsText, String sWord)
	{
		// Only the text is lowercased, so sWord must be lowercase to match. Each pair is [start,
		// end) with end exclusive.
		String s=sWordsText.toLowerCase();
		ArrayList<int[]> PosList = new ArrayList<int[]>();
				
		int nTextLength = s.length();
		int sPos = 0;
		
		
		while(sPos>=0)
		{
			sPos = s.indexOf(sWord, sPos);
			if(sPos>=0)
			{
				PosList.add(new int[]{sPos, sWord.length()+sPos});
				
				// Searching resumes after the match, so matches do not overlap. For "Go go" and
				// "go" the result is [0,2] and [3,5]. Then 5 reaches the length and the loop
				// stops.
				sPos = sPos + sWord.length();
				if(sPos>=nTextLength)
				{
					sPos = -1;
				}
			}
		}
		
		return PosList;
	}
	
}
