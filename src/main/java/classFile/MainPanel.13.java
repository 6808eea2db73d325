package classFile;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import javax.swing.JPanel;

public class MainPanel extends JPanel{							//メイン画面
	private GameMode Gm;
	private boolean SelectLoop=true,StatusMenu=false,ViewAbility=false,		//ステータスメニュー系表示状態パラメータ
	ViewCg=false,LocationText=false,NotEnterSound=false,TrapView=false,							//移動不可地形の音をならさずなにもおこらない状態,移動中のトラップなどの表示
	CgTransparent[],SpellMode;
	private int MessageLine=0,SelectLine=0,StatusPc=-1,MonsterCatalog=-1,FontSize=0,Select,PartySelectLine=-1,	//フォントサイズ設定,パーティ選択ライン
	SpellSel[],CgX[],CgY[],CgXT[],CgYT[],EventCgW,Wall[]=new int[28];		//選択項目,表示CG位置,CG表示サイズ,壁情報
	private String BgMode="none",Mode="",ReadBgImageName="",ALine="",Location="",Message="",PartyStatus="",StrTmp,MSelectMode="",	//表示モード,アラインライン,ロケーション,メッセージ,パーティステータス
	SelectClassMode,StatusSelectClassMode="",LinkComment="",SelectMode="",PartySelectMode="",
	SelLinkComment="";
	private String[] ReadImageName;
	private String MessageAlign="left",ReadEventImageName="",ReadFaceImageName="";
	private BufferedImage ReadImage[];
	private PcModel Pc;
	private String Effect="";
	private ArrayList<Integer> SelStack;																//スペルエフェクト保持用スタック

	private void selectAction(String mouse){
		String mo[]=mouse.split(",");
		String type=mo[0],action;
		int index=Integer.parseInt(mo[1]),x,y,sub,buff=0;

		if(mo.length>2){
			x=Integer.parseInt(mo[2]);
			y=Integer.parseInt(mo[3]);
		}
		else{
			x=-1;
			y=-1;
		}
		if(type.matches("sel(Spell|Item)")){
			if(type.equals("selItem")){
				sub=3;
			}
			else{
				sub=0;
			}
			// Effect holds only the "<*>"-joined choices built by dungeonSelectTypeSpell. SelStack
			// maps the clicked menu row back to that choice's position, so the two must come from
			// the same call.
			action=Effect.split("<\\*>")[SelStack.get(index)];
			String[] cs;
			String[] buf=action.split("<>");
			// With no "<>" separator, the whole action is treated as a single entry.
			if(buf.length==1){
				cs=new String[1];
				cs[0]=action;
			}
			else{
				cs=action.split("<>");
			}
			for(String bu:cs){
				// An entry without a comma counts as "-1,0", meaning no target is needed.
				if(bu.indexOf(",")<0){
					bu="-1,0";
				}
				buf=bu.split(",");
				buff=Integer.parseInt(buf[1]);
				// A second field of 1 in any entry means a target character must be picked first.
				if(buff==1){
					break;
				}
			}
			Effect=action;
			// Effect keeps the chosen action so the later target-selection step can apply it.
			// Otherwise the effect runs now and Effect is emptied.
			if(buff==1){
				Select=0;
				set("partyStatusStr",Gm.PARTY[Gm.getActiveParty()].statusGet());
				String word;
				if(type.equals("selItem")){
					Mode="itemUsePcSel2";
					word=Gm.DEFAULT_MESAGE.get("ITEM_USE_WHOM");
				}
				else{
					Mode="selectSpellPcSel2";
					word=Gm.DEFAULT_MESAGE.get("CAST_WHOM");
				}
				set("textTop",word+"<>center<>9<>-1");
				paintRepaint();
			}
			else{
				// sub is 3 for items and 0 for spells.
				Gm.SPELL_EF.spellEffect(SpellSel[0],SpellSel[1],SpellSel[2],sub,Pc.PC_NUM,-1,-1,Effect);
				Effect="";
			}
		}
	}

	public boolean dungeonSelectTypeSpell(String name,boolean camp,int pc,int eventNum,int buf){
		String[] mode,cs;
		String effect;
		int i,count;
		if(camp){
			effect=Gm.spellEffectReplace(name,0);
		}
		else{
			effect=Gm.spellEffectReplace(name,1);
			Pc=Gm.PC[pc];
			SpellSel=new int[4];
			SpellSel[0]=1;
			SpellSel[1]=eventNum;
			SpellSel[2]=buf;
		}
		// Only the part after "<notCancel>" is kept.
		if(effect.indexOf("<notCancel>")>-1){
			effect=effect.split("<notCancel>")[1];
		}
		// "level<->effect": the spell fails if the caster's level is below the given level.
		if(effect.indexOf("<->")>-1){
			mode=effect.split("<->");
			int restrict=Integer.parseInt(mode[0]);
			if(Gm.PC[pc].getValue("level")<restrict){
				return false;
			}
			else{
				effect=mode[1];
			}
		}
		// Two "<+>" parts are picked by sex; otherwise the parts are picked by alignment.
		if(effect.indexOf("<+>")>-1){
			mode=effect.split("<\\+>");
			if(mode.length==2){
				int sex=Gm.PC[pc].getValue("sex");
				effect=mode[sex];
			}
			else{
				int align=Gm.PC[pc].getValue("alignment");
				effect=mode[align];
			}
		}
		// The first "<*>" part is "count,label1,label2,...", and each later part is one effect.
		// Example: "2,A,B,C<*>e1<*>e2<*>e3" draws 2 of the 3 effects, such as SelStack [0,2], and
		// shows A and C.
		if(effect.indexOf("<*>")>-1){
			String battleCount;
			mode=effect.split("<\\*>");
			if(mode[0].equals("random")){
				return false;
			}
			ArrayList<Integer> bu=new ArrayList<Integer>();
			StringBuffer sb=new StringBuffer();
			// At most 10 effects are offered.
			for(i=1,count=mode.length;i<count;i++){
				if(i>10){
					break;
				}
				if(i>1){
					sb.append("<*>");
				}
				sb.append(mode[i]);
				bu.add(i-1);
			}
			Effect=sb.toString();
			battleCount=mode[0];
			cs=battleCount.split(",");
			battleCount=cs[0];
			i=Integer.parseInt(battleCount);
			count=bu.size();
			// The draw count is clamped to at least 1 and at most the number of effects.
			if(i<1){
				i=1;
			}
			else if(i>count){
				i=count;
			}
			else if(i>10){
				i=10;
			}
			SelStack=new ArrayList<Integer>();
			int set;
			// This draws without replacement, so no effect is shown twice.
			for(int c=0;count>0;c++){
				set=Gm.dice(1,count)-1;
				SelStack.add(bu.get(set));
				bu.remove(set);
				count=bu.size();
				if(c+1>=i){
					break;
				}
			}
			// Sorting keeps the menu in the same order as the effects were written.
			Collections.sort(SelStack);
			count=SelStack.size();
			String[] items=new String[count];
			set=0;
			for(i=0;i<count;i++){
				set=SelStack.get(i);
				items[i]=cs[set+1];
				// "<**>" lets a label contain a comma.
				items[i]=Gm.replaceStr(items[i],"<\\*\\*>",",");
			}
			if(camp){
				SpellMode=true;
				selectSet("campSpell",items,0,0,3,0,"center");
				set("select","selSpell");
			}
			else{
				selectSet("campItem",items,0,0,3,0,"center");
				set("select","selItem");
			}
			Gm.SOUND.sePlay("spell");
			paintRepaint();
			return true;
		}
		return false;
	}					//選択タイプスペル(選択しつづけるスペル)実行
	//引数(1:スペル名,2:キャンプフラグ,3:使用PC,4:イベントプロパティー1,5:イベントプロパティー2)
	public BufferedImage mozaic(BufferedImage pre,int size){			//モザイクフィルタ
		int w=pre.getWidth(),h=pre.getHeight(),x,y,i,count;
		// Images narrower or shorter than 2 pixels are returned unchanged.
		if(w<2||h<2){
			return pre;
		}
		BufferedImage li=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		int[] ar=new int[4];
		int r,g,b,a,sx,sy,ex,ey;
		// The block size is kept between 2 and the smaller side, so the sampling step ex-1 is
		// never 0.
		if(size<2){
			size=2;
		}
		if(size>w){
			size=w;
		}
		if(size>h){
			size=h;
		}
		sx=0;ex=size;
		sy=0;ey=size;
		do{
			r=g=b=a=0;count=0;
			// Only some pixels of each block are sampled. x=sx and y=sy are always read, so count
			// is at least 1 and the division below is safe.
			for(x=sx;x<ex;x=x+(ex-1)){
				for(y=sy;y<ey;y=y+(ey-1)){
					i=pre.getRGB(x,y);
					a+=(i >> 24)&0xff;
					r+=(i >> 16)&0xff;
					g+=(i >> 8)&0xff;
					b+=i &0xff;
					count++;
				}
			}
			ar[0]=a/count;
			ar[1]=r/count;
			ar[2]=g/count;
			ar[3]=b/count;
			for(x=sx;x<ex;x++){
				for(y=sy;y<ey;y++){
					li.setRGB(x,y,(ar[0] << 24)+(ar[1] << 16)+(ar[2] << 8)+ar[3]);
				}
			}
			// Blocks go left to right and then down a row. Blocks on the right and bottom edges
			// are cut short.
			if(ex==w&&ey==h){
				return li;
			}
			if(ex==w){
				sx=0;ex=size;
				sy=ey;ey+=size;
				if(ey>h){
					ey=h;
				}
			}
			else{
				sx=ex;ex+=size;
				if(ex>w){
					ex=w;
				}
			}
		}while(true);
	}
	public void transparent(int index){					//透過フィルタ(左上の色を元に透過)
		int w=ReadImage[index].getWidth(),h=ReadImage[index].getHeight(),x,y,a,r,g,b,d=0,i;
		int colImg[][]=new int[w][h];
		int col;
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				col=ReadImage[index].getRGB(x,y);
				a = (col >> 24)&0xff;
				r = (col >> 16)&0xff;
				g = (col >> 8)&0xff;
				b = col &0xff;
				i = (r << 16)+(g << 8)+b;
				// The top-left pixel is read first, so d is set before any comparison. Alpha is
				// ignored when matching.
				if(x==0&&y==0){
					d=i;
				}
				if(i==d){
					colImg[x][y]=0x00000000;
				}
				else{
					colImg[x][y]=col;
				}
			}
		}
		// The result is always ARGB, so the transparency can be stored whatever the source type
		// was.
		ReadImage[index]=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				ReadImage[index].setRGB(x,y,colImg[x][y]);
			}
		}
	}
	public void transparentLevel(int index,int level){		//レベルに応じて透過「0~255」
		int w=ReadImage[index].getWidth(),h=ReadImage[index].getHeight(),x,y,a,r,g,b;
		int colImg[][]=new int[w][h];
		int col;
		if(level<0){
			level=0;
		}
		else if(level>255){
			level=255;
		}
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				col=ReadImage[index].getRGB(x,y);
				a = (col >> 24)&0xff;
				r = (col >> 16)&0xff;
				g = (col >> 8)&0xff;
				b = col &0xff;
				// Fully transparent pixels stay transparent. All other pixels get the same alpha.
				if(a==0){
					colImg[x][y]=0x00000000;
				}
				else{
					a=level;
					colImg[x][y]=(a << 24)+(r << 16)+(g << 8)+b;
				}
			}
		}
		ReadImage[index]=new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		for(x=0;x<w;x++){
			for(y=0;y<h;y++){
				ReadImage[index].setRGB(x,y,colImg[x][y]);
			}
		}
	}
	public void setValue(String v,int value){
		if(v.equals("select")){
			Select=value;
		}
	}
	public void setValueBoolean(String v,boolean value){
		if(v.equals("statusMenu")){
			StatusMenu=value;
		}
		else if(v.equals("viewAbility")){
			ViewAbility=value;
		}
		else if(v.equals("viewCg")){
			ViewCg=value;
		}
		else if(v.equals("locationText")){
			LocationText=value;
		}
		else if(v.equals("notEnterSound")){
			NotEnterSound=value;
		}
		else if(v.equals("trapView")){
			TrapView=value;
		}
		else if(v.equals("spellMode")){
			SpellMode=value;
		}
	}
	public void setValueStr(String v,String value){
		if(v.equals("mode")){
			Mode=value;
		}
		else if(v.equals("linkComment")){
			LinkComment=value;
		}
		else if(v.equals("messageAlign")){
			MessageAlign=value;
		}
	}
	public void setValue(String v,int num,int value){
		if(v.equals("spellSel")){
			SpellSel[num]=value;
		}
		else if(v.equals("wall")){
			Wall[num]=value;
		}
	}
	public int getValue(String v){
		if(v.equals("select")){
			return Select;
		}
		else if(v.equals("eventCgW")){
			return EventCgW;
		}
		else if(v.equals("CgW")){
			return EventCgW;
		}
		else if(v.equals("fontSize")){
			return FontSize;
		}
		return 0;
	}
	public int getValue(String v,int num){
		if(v.equals("cgX")){
			return CgX[num];
		}
		else if(v.equals("cgY")){
			return CgY[num];
		}
		else if(v.equals("cgXT")){
			return CgXT[num];
		}
		else if(v.equals("cgYT")){
			return CgYT[num];
		}
		else if(v.equals("spellSel")){
			return SpellSel[num];
		}
		return 0;
	}
	public boolean getValueBoolean(String v){
		if(v.equals("statusMenu")){
			return StatusMenu;
		}
		else if(v.equals("viewAbility")){
			return ViewAbility;
		}
		else if(v.equals("viewCg")){
			return ViewCg;
		}
		else if(v.equals("trapView")){
			return TrapView;
		}
		return false;
	}
	public boolean getValueBoolean(String v,int num){
		if(v.equals("cgTransparent")){
			return CgTransparent[num];
		}
		return false;
	}
	public String getValueStr(String v){
		if(v.equals("bgMode")){
			return BgMode;
		}
		else if(v.equals("mode")){
			return Mode;
		}
		else if(v.equals("readImageName")){
			return ReadBgImageName;
		}
		else if(v.equals("readEventImageName")){
			return ReadEventImageName;
		}
		else if(v.equals("readFaceImageName")){
			return ReadFaceImageName;
		}
		else if(v.equals("linkComment")){
			return LinkComment;
		}
		else if(v.equals("aLine")){
			return ALine;
		}
		else if(v.equals("location")){
			return Location;
		}
		else if(v.equals("partyStatus")){
			return PartyStatus;
		}
		else if(v.equals("message")){
			return Message;
		}
		else if(v.equals("messageAlign")){
			return MessageAlign;
		}
		else if(v.equals("effect")){
			return Effect;
		}
		return "";
	}
	public String getValueStr(String v,int num){
		if(v.equals("readImageName")){
			return ReadImageName[num];
		}
		return "";
	}
	public void reset(){		//リセット
		Mode="";
		SpellMode=false;
		PartySelectMode="";
		SelectLoop=true;
		StatusMenu=false;
		ViewAbility=false;
		ViewCg=false;
		LocationText=false;
		NotEnterSound=false;
		TrapView=false;
		clear("aLine");
		clear("location");
		clear("partyStatus");
		clear("status");
		clear("message");
		clear("mapLocation");
		clear("select");
		clear("monsterSelect");
		clear("cg");
		clear("textAll");
		clear("textTopAll");
		clear("textUnderAll");
		clear("noFrameTextAll");
		bgSet("none","");
		clearEventImage();
		clearFaceImage();
		// These assignments come after the clear calls, so they win over anything those calls set.
		Select=-1;
		PartySelectLine=-1;
		MessageLine=0;
		SelectLine=0;
		StatusPc=-1;
		MonsterCatalog=-1;
		SelectMode=SelLinkComment=LinkComment=SelectClassMode=MSelectMode=StatusSelectClassMode=PartySelectMode=StrTmp="";
		Effect="";
	}
}
