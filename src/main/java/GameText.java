/*
 * Holds the game's display texts in one table addressed by position, plus two helpers that prepare
 * them for drawing with a given font. wrapText splits a string into '|'-separated lines that fit a
 * pixel width and marks the result with a leading '|' so it is never wrapped twice. fitText
 * shortens one entry with "..." and leaves the result in slot 71 of the same table, which the
 * caller reads afterwards.
 */
import javax.microedition.lcdui.Font;

public final class GameText
{
   /**
    * Entries are looked up by fixed index, so adding or removing one shifts every later text; '|'
    * inside an entry marks a line break, and slot 71, one of the two-space entries, is overwritten
    * by fitText.
    */
   public static String[] strings=
   {
         "内容提供|Northwind Content|客服电话|000-00000000|客服EMAIL|support@games.|example|Acme Studio GmbH|2004版权所有||Contoso Media GmbH|2004 版权所有||Fabrikam Games Inc.|开发|",
         "请稍等",
         "开始新游戏",
         "继续游戏",
         "游戏帮助",
         "声音",
         "震动",
         "关于",
         "开始",
         "退出",
         "声音开启",
         "声音关闭",
         "取消",
         "返回主菜单",
         "游戏简介:|一个疯狂的农夫得到|科学家的一部天气控|制机，他计划用这机|器改变村庄的天气使|村里的所有动物精神|失常。你的任务是收|集所有的钻石，用他|们制造一部新的机器|来消除控制机的影响||使用规则:|单机游戏||操作方法:|1左上跳,3右上跳|按4/左方向键行走|按6/右方向键行走|按2/上方向键上跳|按8/下方向键下蹲|双击左右键奔跑|5或攻击键发射|进入暂停菜单可|以查看以获物品|状态|",
         "哈哈！你以为你能阻|止我吗？门都没有你|永远无法阻止我，你|的力量太渺小了，连|一半的钻石都没有收|集到！要加倍努力才|行！我的机器在不断|改进看吧，它的威力|越来越大了！你永远|也赶不上我的步伐，|哈哈！",
         "这就是你要收集的神|奇的钻石。如果收集|到足够多的红色蓝色|和绿色的钻石，就能|破坏天气控制机！你|需要到处寻找他们。|每一关每种颜色钻石|都有四颗。|",
         "这是羽毛箭。每收集|一次你会获得五支箭|你可以用它们来攻击|村庄里的坏分子。按|开火键发出一支箭。|记住把箭发完了就要|重新收集。|",
         "这里是这一关的终点|跳到十字上进入下一|关。如果十字是绿色|的，表示你已收集了|这一关所有的钻石。|",
         "要越过这个沟你需要|助跑跳跃，后退几步|开始奔跑（记住！双|击右键）当接近边缘|时按向上键，然后一|直按住向上键或右键|起跳！按住向上或|前进方向键使你可以|跳得高，跳得远。|大胆试一下，你就能|进入难度更高的险境|",
         "走向通关的路总是不|止一条。在这里，走|下面的一条路更容易|一些，但说不定上面|的路有更多的宝物哦|",
         "你将要面对这一关最|棘手的敌人。有些乌|鸦会跟着你，有些会|攻击你。你可以向他|们发箭，或干脆走为|上策，他们飞累了就|会作鸟兽散|",
         "这些路标能向你提供|信息。有些路标是朋|友留给你的帮助，但|有些是邪恶的农夫写|的，看了它们可千万|别泄气！最后如果你|要暂停或进入游戏|菜单，按左软键|祝你好运！|",
         "是不是觉得走路太慢|如果想加快速度，当|你站立时双击左/右|键，当你行走时放开|方向键，然后迅速按|它试试吧！|",
         "那个农夫总是把他的|金币随处乱扔！尽量|多收集这些金币，集|满100个就能获得一|条命！|",
         "这是记录点。你到了|这里就可以稍作休息|如果你现在失去了生|命，就能从这里重新|开始。|",
         "哇塞！这一跳真绝了|你得到超级跳加分按|住跳跃键，在跳到最|高点时放开再按下，|就能制造创纪录的|超级跳！|",
         "邪恶的农夫在瀑布后|面隐藏了机关来运送|这些石头。精确地计|算时间，你就能利用|它们进入瀑布！",
         "这些神奇的树叶能带|着你前进。但是要小|心，它们有时会让你|陷入危险，所以你要|时刻保持警惕！|",
         "他正在逃跑！你似乎|把他吓到了，真棒！|但是我有预感他还会|带着天气控制机再度|出现我们必须时刻|保持警觉！阿嚏！我|觉得有股冷风袭来|",
         "钻石",
         "游戏结束!",
         "关卡",
         "险地踏青",
         "水漫乾坤",
         "翻山越岭",
         "极地传说",
         "穷途追击",
         "终极秘密",
         "",
         "",
         "",
         "",
         "",
         "",
         "欢迎来到我的领地！|但是要小心，你很|难拿到我所有的钻石|我把它们藏在各处，|请注意我会随时用天|气控制机兴风作浪| 邪恶农夫上|",
         "哦，天气还没变，看|来可恶的农夫在耍|你！不过你可以四处|转转，确保你拿到所|有钻石。|",
         "现在又回到春天了发|生什么事了？可以|肯定你还是要继续你|的征途，而且路途会|越来越艰险。|",
         "麻烦越来越大了，你|需要跳到这些叶子|上在这一关四处搜寻|跳之前千万要看清楚|",
         "你就是不听我的劝告|这一关到处都是我|的宠物他们训练有素|你最好也加快速度！|",
         "啊欧，老天爷好像疯|了！不过至少还没|下雪！他好像还没搞|清这个机器的用法，|这正是你的大好机会|呀！在他制造更多麻|烦前抓住他，否则|后果不堪设想！|",
         "",
         "",
         "",
         "",
         "",
         "",
         "未完待续…",
         "钻石数",
         "后退",
         "内存已满",
         "游戏无法载入，|因为内存已满。|请关闭手机然后开机|重新启动游戏。|",
         "清除当前进程？",
         "是",
         "否",
         "继续游戏？",
         "继续：",
         "自动阅读路标开启",
         "自动阅读路标关闭",
         "你需要在规定时间|内收集99个金币！|如果你得到所有金币|并且按时回来，|就会有大惊喜|等着你！",
         "真不走运！你已经|没有时间了！|祝你下次好运！|",
         "  ",
         "  "
      };
   
   // 按Font宽度拆分文字，以'|'开头的表示已拆分过
   public static final String wrapText(String string_s, Font font, int width_max)
   {
      // A leading '|' is the marker this method adds at the end, so text that was already wrapped
      // comes back unchanged.
      if(string_s.charAt(0)=='|')
         return string_s;
      StringBuffer stringbuffer=new StringBuffer(string_s);
      // n holds the last place the current line may break, and end scans forward from the line
      // start beg.
      int n=0, end=0;
      for(int beg=0; beg < stringbuffer.length(); beg=n)
      {
         while(true)
         {
            if(end < stringbuffer.length() && stringbuffer.charAt(end)!=' ')
            {
               // An existing '|' ends the line only if the text before it fits; otherwise it is
               // scanned past like any other character.
               if(stringbuffer.charAt(end)=='|'
                     && font.substringWidth(stringbuffer.toString(), beg, end-beg)<width_max)
               {
                  n=end;
                  break;
               }
            }
            else
            {
               // At a space or the end of text, once beg..end no longer fits, the last recorded
               // space becomes the break; e.g. if "ab cd" fits but "ab cd ef" does not, the space
               // at index 5 turns into '|'.
               if(font.substringWidth(stringbuffer.toString(), beg, end-beg) >= width_max)
               {
                  stringbuffer.setCharAt(n, '|');
                  break;
               }
               // The rest fits, so it is the last line and gets its own closing '|'.
               if(end >= stringbuffer.length())
               {
                  stringbuffer.append('|');
                  n=end;
                  break;
               }
               // This space still fits, so it becomes the latest break candidate.
               n=end;
            }
            end++;
         }
         // The next line starts just after the break character.
         n++;
         end=n;
      }
      stringbuffer.insert(0, '|');
      return stringbuffer.toString();
   }
   
   // 文字超出宽度时截断并加"..."，结果存入strings[71]
   public static final void fitText(int index, int width, Font font)
   {
      int end=GameText.strings[index].length();
      if(font.stringWidth(GameText.strings[index])< width)
      {
         strings[71]=strings[index];
         return;
      }
      
      // The loop stops at 3 characters even if they are still too wide.
      while(end > 3 
            && font.substringWidth(GameText.strings[index], 0, end) + font.stringWidth("...") >= width)
         end--;
      
      // The prefix is measured with the dots appended here; e.g. if 5 of 8 characters fit with
      // them, end goes from 8 to 5 and the result is the first 5 plus "...".
      strings[71]=GameText.strings[index].substring(0, end)+"...";
   }
}
