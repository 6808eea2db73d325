/*
 * Reads the command-line options into numeric settings, then either prints a usage text or passes
 * every setting to the GameMode constructor. Arguments are scanned left to right, so when a
 * setting is given twice the later one wins. An argument that matches no pattern leaves every
 * setting unchanged.
 */
import classFile.GameMode;

public class Javardry {

	public static void main(String args[]) {

		// ヘルプ表示許可（初期設定ではfalse）
		boolean help = false;
		boolean error = false;

		// 初期状態では-1
		int size = -1;
		int bgm = -1;
		int se = -1;
		int alias = -1;
		int textAlias = -1;
		int render = -1;
		int mouseOperation = -1;
		int cg = -1;
		int dungeon = -1;
		int maximize = -1;
		int fullscreen = -1;
		String encoding = "";

		// Every option takes its value after one separator, which may be ':' or ';', and only the
		// exact words listed match, so "-bgm:ON" changes nothing.
		for (int i = 0; i < args.length; ++i) {
			if (args[i].startsWith("-size")) {
				if (args[i].length() > 6) {
					// The substring skips "-size" and one separator character, so "-size:600"
					// yields "600"; at most four digits pass the check, giving a range of 0 to
					// 9999.
					String value = args[i].substring(6);
					if (value.length() < 5 && value.matches("[0-9]+")) {
						size = Integer.parseInt(value);
					}
				}
			} else if (args[i].matches("-bgm[:;]on"))										{ bgm = 1;
			} else if (args[i].matches("-bgm[:;]off"))										{ bgm = 0;
			} else if (args[i].matches("-maximize[:;]on"))									{ maximize = 1;
			} else if (args[i].matches("-maximize[:;]off"))									{ maximize = 0;
			} else if (args[i].matches("-fullscreen[:;]on"))								{ fullscreen = 1;
			} else if (args[i].matches("-fullscreen[:;]off"))								{ fullscreen = 0;
			} else if (args[i].matches("-mouseOperation[:;]on"))							{ mouseOperation = 1;
			} else if (args[i].matches("-mouseOperation[:;]off"))							{ mouseOperation = 0;
			} else if (args[i].matches("-se[:;]on"))										{ se = 1;
			} else if (args[i].matches("-se[:;]off"))										{ se = 0;
			} else if (args[i].matches("-alias[:;]on"))										{ alias = 1;
			} else if (args[i].matches("-alias[:;]off"))									{ alias = 0;
			} else if (args[i].matches("-textAlias[:;]on"))									{ textAlias = 1;
			} else if (args[i].matches("-textAlias[:;]off"))								{ textAlias = 0;
			} else if (args[i].matches("-render[:;](quality|q)"))							{ render = 1;
			} else if (args[i].matches("-render[:;](speed|s)"))								{ render = 0;
			} else if (args[i].matches("-cg[:;]on"))										{ cg = 1;
			} else if (args[i].matches("-cg[:;](normal|n)"))								{ cg = 1;
			} else if (args[i].matches("-cg[:;](highReso|h)"))								{ cg = 2;
			} else if (args[i].matches("-cg[:;]off"))										{ cg = 0;
			} else if (args[i].matches("-dungeon[:;](wireFrame|w)"))						{ dungeon = 0;
			} else if (args[i].matches("-dungeon[:;](graphic|g)"))							{ dungeon = 1;
			} else if (args[i].matches("-dungeon[:;](graphicHighReso|h)"))					{ dungeon = 2;
			} else if (args[i].startsWith("-encoding")) {
				if (args[i].length() > 10) {
					// Skipping "-encoding" plus one separator, "-encoding:UTF8" gives "UTF8"; a
					// value holding any character other than letters, digits, '_' or '-' keeps the
					// empty default.
					String value = args[i].substring(10);
					if (value.matches("[0-9a-zA-Z_\\-]+")) {
						encoding = value;
					}
				}
			} else if (args[i].startsWith("-error")) {
				// Any argument that begins with "-error" sets the flag, whatever follows the
				// prefix.
				error = true;
			} else if (args[i].matches("-(\\?|help)")) {
				help = true;
				// Arguments after the help request are not read, since help alone decides what
				// main does.
				break;
			}
		}

		if (help) {
			System.out.println("Javardry -size:300 -maximize:off -bgm:on -se:on -cg;normal -dungeon:w -alias:on -textAlias:off -render:speed -mouseOperation:off -encoding:UTF8");

			System.out.println();
			System.out.println("-size:[300, 450, 600, 800, etc...]");
			System.out.println("-maximize:[on, off]");
			System.out.println("-bgm:[on, off]");
			System.out.println("-se:[on, off]");
			System.out.println("-cg:[normal(n), highReso(h), off]");
			System.out.println("-dungeon:[wireFrame(w), graphic(g), graphicHighReso(h)]");
			System.out.println("-alias:[on, off]");
			System.out.println("-textAlias:[on, off]");
			System.out.println("-render:[quality(q), speed(s)]");
			System.out.println("-mouseOperation:[on, off]");
			System.out.println("-encoding:[UTF8, SJIS, EUC_JP, etc...]");

		} else {
			try {
				// The argument order here differs from the parsing order: encoding comes before
				// dungeon, and maximize, mouseOperation and fullscreen come last.
				new GameMode(size, bgm, se, alias, textAlias, render, cg, encoding, dungeon, error, maximize, mouseOperation, fullscreen);
			} catch (Exception exc) {
			}
	    }
    }
}
