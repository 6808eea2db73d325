package classFile;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs one monster's action as a step machine driven by TurnCount. Each call shows one message
 * step and then either advances TurnCount or sets it to -1 to end the action. Type 2 can instead
 * set it to -2.
 */
public class BattleMode {

    // ゲームモードのクラス
    private GameMode Gm;

    // パーティクラス
    private PartyModel Party;

    // バトルモードのフラグ
    private boolean BattleMode = false;

    // 二回目の攻撃中フラグ
    private boolean Subweapon;

    // ターンごとの行動中キャラ指定
    private byte Pc;

    // モンスター一覧
    private int[][] Monster;

    // グループごとのモンスター数
    private int[] MonsterNum;

    // モンスタ配置種類
    private int[] SetMonster;

    // いま動いているモンスター
    private int Mon;

    // ターン毎データ保持
    private int TurnCount, TargetCount, TargetCount2;

    // エフェクト関連データ
    private String Effect;

    /**
     * モンスターの行動
     */
    private void monsterAction() {

        // MainPanel
        MainPanel mp = Gm.FRAME.MP;

        // モンスターマスタデータ
        MonsterDataModel mdMain = Gm.MONSTER_DATA[SetMonster[Mon]];

        // このターンのモンスター
        int Monster = this.Monster[Mon][Pc];
        // 呪文処理用の行動者番号
        int Mon = this.Mon * 10 + Pc;

        // 今いるモンスター構造体
        MonsterModel mm = Gm.MONSTER[Monster];

        // 行動の種類の指定
        int type = mm.getValue("action", 0);

        // 物理攻撃
        if (type == 0) {

            // ターン0(攻撃の宣言)
            if (TurnCount == 0) {

                // The target slot comes from action index 2 during the second attack and from
                // index 1 otherwise. Turn 1 must resolve the same slot so that the declared target
                // is the one that gets hit.
                int target = 0;

                // 二回目の攻撃の場合
                if (Subweapon) {
                    target = mm.getValue("action", 2);
                } else {
                    // 通常
                    target = mm.getValue("action", 1);
                }

                // パーティの順
                int partyNum = Party.getMember(target);

                // 攻撃対象クラス
                PcModel pc = Gm.PC[partyNum];

                // 戦闘メッセージをランダムに選択
                String messageFromDB = "";
                int mRand, nRand;
                if (mdMain.BATTLE_FIGHT.length > 0) {
                    mRand = Gm.dice(1, mdMain.BATTLE_FIGHT.length);
                    messageFromDB = mdMain.BATTLE_FIGHT[mRand - 1];
                }


                // As a regex, "| " matches only an empty string or a single space. Either one
                // means no monster-specific message was picked, so a default message is used.
                if (messageFromDB.matches("| ")) {

                    // 攻撃種類のリスト
                    String atKind = mdMain.ATTACK_KIND;

                    // ATTACK_KINDを該当項目ごとに格納
                    ArrayList<Integer> stt = new ArrayList<Integer>();
                    if (atKind.indexOf("0") > -1) {
                        stt.add(0);
                    }	// 通常攻撃
                    if (atKind.indexOf("1") > -1) {
                        stt.add(1);
                    }	// 刺突	
                    if (atKind.indexOf("2") > -1) {
                        stt.add(2);
                    }	// 斬撃
                    if (atKind.indexOf("3") > -1) {
                        stt.add(3);
                    }	// 打撃
                    if (atKind.indexOf("4") > -1) {
                        stt.add(4);
                    }// 火炎
                    if (atKind.indexOf("5") > -1) {
                        stt.add(5);
                    } // 噛み付き
                    // When ATTACK_KIND holds none of the digits 0 to 5, plain attack 0 is used, so
                    // the dice call below never gets a zero range.
                    if (stt.size() == 0) {
                        stt.add(0);
                    }

                    // 攻撃を決定
                    int kind = stt.get(Gm.dice(1, stt.size()) - 1);

                    // どんな種類で攻撃するか
                    nRand = Gm.dice(1, 2);
                    if (kind == 1) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_STAB" + nRand);
                    } // 刺突 (2種)
                    else if (kind == 2) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_SLASH" + nRand);
                    } // 斬撃 (2種)
                    else if (kind == 3) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_BASH" + nRand);
                    } // 打撃 (2種)
                    else if (kind == 6) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_CLAW" + nRand);
                    } // 爪 (2種)
                    else if (kind == 4) {
                        // 火炎攻撃
                        nRand = Gm.dice(1, 3);
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_FIRE" + nRand);
                    } else if (kind == 5) {
                        // 噛み付き
                        nRand = Gm.dice(1, 4);
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_GNAW" + nRand);
                    } else {
                        // その他
                        nRand = Gm.dice(1, 3);
                        messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_ATTACK" + nRand);
                    }
                }
                // %name%を敵キャラの名前に変換
                messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                // %target%をキャラの名前に変換
                messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                // 攻撃メッセージの追加
                addTurnComment(messageFromDB);

                // サウンド
                Gm.SOUND.sePlay("attack");

                // ターンをすすめる
                TurnCount++;

                // ターン1(攻撃の判定)
            } else if (TurnCount == 1) {

                // This must pick the same slot as turn 0, so the Subweapon test has to stay in
                // step with the one above.
                int target = 0;

                // 二回目の攻撃の場合
                if (Subweapon) {
                    target = mm.getValue("action", 2);
                } else {
                    // 通常
                    target = mm.getValue("action", 1);
                }

                // パーティの順
                int partyNum = Party.getMember(target);

                // 攻撃対象クラス
                PcModel pc = Gm.PC[partyNum];

                // 攻撃確率の計算
                String formula = Gm.replaceStr(Gm.HIT_DECISION, "my\\.", "monster.");
                formula = Gm.replaceStr(formula, "target\\.", "pc.");

                // 相手が行動不能またはPARRYの場合のACチェック
                if (!(pc.possibleToAction()) || pc.getValue("action", 0) == 4) {

                    // 初期値を格納
                    int ac2 = pc.getValue("ac2");

                    // ACを論理式展開
                    if (!(pc.possibleToAction())) {			// 行動不能の場合
                        ac2 += Gm.pcCalculation(Gm.replaceStr(Gm.NON_MOVE_AC, "my\\.", "pc."), partyNum);
                    } else {							// PARRYの場合
                        ac2 += Gm.pcCalculation(Gm.replaceStr(Gm.PARRY_AC, "my\\.", "pc."), partyNum);
                    }

                    // 結果の反映
                    formula = Gm.replaceStr(formula, "pc\\.ac", String.valueOf(ac2));
                }

                // 計算
                int rate = Gm.pcCalculation(formula, partyNum, Monster);

                // デバッグ表示　全命中率
                if (Gm.DEBUG && Gm.FRAME.DebugView) {
                    System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] attack rate: " + rate + "%");
                }

                // 当たった回数、総ダメージ
                int hit = 0;
                int totalDamage = 0;

                // ダメージ式
                formula = Gm.replaceStr(mdMain.DMG, "my\\.", "monster.");
                formula = Gm.replaceStr(formula, "target\\.", "pc.");

                // 攻撃回数分ループ
                for (int i = 0; i < mdMain.AT; i++) {

                    // 攻撃開始
                    if (rate >= Gm.dice(1, 100)) {

                        // ヒット数を計上
                        hit++;

                        // ダメージ
                        int damage = Gm.pcCalculation(formula, partyNum, Monster);

                        // ダメージ補正（0以下にはしない）
                        if (damage < 0) {
                            damage = 0;
                        }

                        // 総ダメージ
                        totalDamage += damage;
                    }
                }

                // 特殊攻撃発動確率 (Poison)
                int probPoison = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_POISON, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Asleep)
                int probAsleep = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_ASLEEP, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Paralysis)
                int probParalysis = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_PARALYSIS, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Stone)
                int probStone = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_STONE, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (KO)
                int probKO = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_KO, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Critical)
                int probCritical = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_CRIT, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                // 特殊攻撃発動確率 (Drain)
                int probDrain = Gm.pcCalculation(Gm.replaceStr(Gm.replaceStr(Gm.SPECIAL_ATTACK_PROB_DRAIN, "my\\.", "monster."), "target\\.", "pc."), partyNum, Monster);

                String messageFromDB;

                // ヒット有無判定
                if (hit > 0) {

                    // Codes stored here: 0 poison, 1 asleep, 2 paralysis, 3 stone, 4 drain, 5
                    // K.O., 6 critical. The blocks further down check membership by these codes,
                    // not by the order they were added.
                    ArrayList<Integer> special = new ArrayList<Integer>();

                    // 毒攻撃の確率
                    if (mdMain.POISON > 0 && !Gm.PC[partyNum].getValueBoolean("resist", 2)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Poison) rate: " + probPoison + "%");
                        }
                        if (probPoison >= Gm.dice(1, 100)) {
                            special.add(0);							// poison
                        }
                    }

                    // 睡眠攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("0") > -1 && pc.getValue("state") < 2 && pc.getValue("asleep") >= 0 && !Gm.PC[partyNum].getValueBoolean("resist", 1)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Asleep) rate: " + probAsleep + "%");
                        }
                        if (probAsleep >= Gm.dice(1, 100)) {
                            special.add(1);							// asleep
                        }
                    }
                    // KO
                    if (mdMain.ATTACK_ADD.indexOf("3") > -1 && pc.getValue("state") < 2 && pc.getValue("asleep") >= 0 && !Gm.PC[partyNum].getValueBoolean("resist", 6)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (K.O.) rate: " + probKO + "%");
                        }
                        if (probKO >= Gm.dice(1, 100)) {
                            special.add(5);                       // FAINTED
                        }
                    }

                    // 麻痺攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("1") > -1 && pc.getValue("state") < 2 && !Gm.PC[partyNum].getValueBoolean("resist", 3)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Paralysis) rate: " + probParalysis + "%");
                        }
                        if (probParalysis >= Gm.dice(1, 100)) {
                            special.add(2);							// paralysis
                        }
                    }
                    // 石化攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("2") > -1 && pc.getValue("state") < 3 && !Gm.PC[partyNum].getValueBoolean("resist", 4)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Stone) rate: " + probStone + "%");
                        }
                        if (probStone >= Gm.dice(1, 100)) {
                            special.add(3);                       // stone
                        }
                    }
                    // LIFE DRAIN攻撃の確率
                    if (mdMain.DRAIN > 0 && !Gm.PC[partyNum].getValueBoolean("resist", 5)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Drain) rate: " + probDrain + "%");
                        }
                        if (probDrain >= Gm.dice(1, 100)) {
                            special.add(4);                       // drained
                        }
                    }
                    // クリティカル攻撃の確率
                    if (mdMain.ATTACK_ADD.indexOf("4") > -1 && !Gm.PC[partyNum].getValueBoolean("resist", 7)) {

                        // デバッグ表示　命中率
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.MONSTER[Monster].getValueStr("name", 1) + " (" + Pc + ")] special attack (Critical) rate: " + probCritical + "%");
                        }
                        if (probCritical >= Gm.dice(1, 100)) {
                            special.add(6);                       // critical
                        }
                    }

                    // CRITICAL HITではない場合
                    if (special.indexOf(6) == -1) {
                        // 行動不能の場合のダメージ補正
                        if (!(pc.possibleToAction())) {
                            // Damage to a target that cannot act is scaled by NON_MOVE_DMG and
                            // rounded down.
                            totalDamage = (int) Math.floor(totalDamage * Gm.NON_MOVE_DMG);
                        }
                        // ディフェンスステータスがある場合
                        if (pc.getValueBoolean("defense", mdMain.TYPE)) {
                            int defEffect = Gm.pcCalculation(Gm.BATTLE_DEFENSE_EFFECT, Pc, Monster);
                            // The defense percent is clamped to 0..1000, so damage can range from
                            // nothing to ten times. Example: 50 turns 7 damage into ceil(3.5)=4.
                            if (defEffect < 0) {
                                defEffect = 0;
                            } else if (defEffect > 1000) {
                                defEffect = 1000;
                            }
                            totalDamage = (int) Math.ceil(totalDamage * ((double) defEffect / 100));
                        }

                        if (hit == 1) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_HIT_1");
                        } else if (hit == 2) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_HIT_2");
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_HIT");
                        }

                        // %name%を敵キャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%をキャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                        // %hit%をヒット数に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[hit\\]", String.valueOf(hit));

                        // %damage%をダメージ値に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[damage\\]", String.valueOf(totalDamage));

                        // 攻撃結果の追加
                        addTurnComment(messageFromDB);

                        // サウンド
                        Gm.SOUND.sePlay("hit");

                        // HPを減らす
                        pc.hpPlus(totalDamage * -1);

                        // デバッグ表示　HP
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + pc.getName() + "] HP: " + pc.getValue("hp") + "/" + pc.getValue("hpMax"));
                        }

                        // ダメージを受けたので睡眠状態解除
                        pc.damageAsleep();

                    }

                    // 特殊効果のメッセージ数
                    int on = 0;
                    StringBuffer stb = new StringBuffer();

                    // POISON
                    if (special.indexOf(0) > -1) {
                        // 毒の値を加算
                        int poisoned = Gm.PC[partyNum].getValue("poison") + mdMain.POISON;
                        Gm.PC[partyNum].setValue("poison", poisoned);

                        // キャラクターステータスチェック
                        Gm.PC[partyNum].check();

                        // 毒のメッセージ
                        messageFromDB = Gm.DEFAULT_MESAGE.get("BE_POISONED");
                        stb.append(Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName()));
                        on++;
                    }
                    // ASLEEP
                    if (special.indexOf(1) > -1) {

                        // 睡眠値の計算式
                        messageFromDB = Gm.replaceStr(Gm.ASLEEP, "my\\.", "monster.");
                        messageFromDB = Gm.replaceStr(messageFromDB, "target\\.", "pc.");

                        // 計算
                        int asleep = Gm.pcCalculation(messageFromDB, partyNum, Monster);

                        // Any negative sleep roll is turned positive, then added to the sleep the
                        // target already has.
                        if (asleep < 0) {
                            asleep = asleep * -1;
                        }

                        asleep += Gm.PC[partyNum].getValue("asleep");

                        // 睡眠値をキャラに設定
                        Gm.PC[partyNum].setValue("asleep", asleep);

                        // 眠りのメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_SLEPT");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_SLEPT_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // K.O.
                    if (special.indexOf(5) > -1) {

                        // 気絶状態の指定
                        pc.setValue("asleep", -1);

                        // FAINTメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FAINTED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("FAINTED_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // PARALYSIS
                    if (special.indexOf(2) > -1) {

                        // stateの指定
                        Gm.PC[partyNum].setValue("state", 2);
                        // Paralysis and stone reset asleep to 0. They run after sleep and K.O., so
                        // they override both within the same hit.
                        Gm.PC[partyNum].setValue("asleep", 0);

                        // 麻痺のメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_PARALYZED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_PARALYZED_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // STONE
                    if (special.indexOf(3) > -1) {

                        // stateの指定
                        Gm.PC[partyNum].setValue("state", 3);
                        Gm.PC[partyNum].setValue("asleep", 0);

                        // 石化のメッセージ
                        if (on == 0) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_STONED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        } else {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("BE_STONED_IT");
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }
                    // DRAINED
                    if (special.indexOf(4) > -1) {
                        // 現在のレベル
                        int oldLevel = Gm.PC[partyNum].getValue("level");
                        // Example: level 3 with DRAIN 5 gives -2. That zeroes the character: HP,
                        // state 6, level, hpMax and exp.
                        int level = oldLevel - mdMain.DRAIN;

                        // 1未満ならレベルは0
                        if (level < 1) {

                            // すべてを0に
                            Gm.PC[partyNum].hpPlus(-99999);
                            Gm.PC[partyNum].setValue("state", 6);
                            Gm.PC[partyNum].setValue("level", 0);
                            Gm.PC[partyNum].setValue("hpMax", 0);
                            Gm.PC[partyNum].setValueLong("exp", 0L);

                            // キャラクターステータスチェック
                            Gm.PC[partyNum].check();

                        } else {

                            // レベルの設定
                            Gm.PC[partyNum].setValue("level", level);

                            // 元のレベルからのドレイン処理
                            Gm.PC[partyNum].drainCheck(oldLevel);

                            // キャラクターステータスチェック
                            Gm.PC[partyNum].check();
                        }

                        // DRAINメッセージ
                        if (on == 0) {
                            if (mdMain.DRAIN == 1) {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED_1");
                            } else {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED");
                            }
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[value\\]", String.valueOf(mdMain.DRAIN));
                        } else {
                            if (mdMain.DRAIN == 1) {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED_IT_1");
                            } else {
                                messageFromDB = Gm.DEFAULT_MESAGE.get("BE_DRAINED_IT");
                            }
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[value\\]", String.valueOf(mdMain.DRAIN));
                        }
                        if (on == 2 || on == 4) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                        on++;
                    }

                    // CRITICAL HIT
                    if (special.indexOf(6) > -1) {
                        // サウンド
                        Gm.SOUND.sePlay("critical");

                        // HPを0に
                        pc.hpPlus(-99999);

                        // クリティカルメッセージ
                        messageFromDB = Gm.DEFAULT_MESAGE.get("DECAPITATED");
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                        // The critical message always follows the status messages on a new line.
                        // Unlike the KILLED message it is added with no HP check.
                        if (on > 0) {
                            stb.append("<br>");
                        }
                        stb.append(messageFromDB);
                    } else {
                        if (pc.getValue("hp") < 1) {
                            messageFromDB = Gm.DEFAULT_MESAGE.get("KILLED");
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));
                            messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());
                            if (on > 0) {
                                stb.append("<br>");
                            }
                            stb.append(messageFromDB);
                        }
                    }

                    // 状態異常を報告
                    String st = stb.toString();
                    // Nothing is added when no status or death message was built.
                    if (!st.equals("")) {
                        addTurnComment(st);
                    }
                } else {

                    // 外れたので外れたメッセージ
                    messageFromDB = Gm.DEFAULT_MESAGE.get("FIGHT_MISS");

                    // %name%を敵キャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                    // %target%をキャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                    // 攻撃結果の追加
                    addTurnComment(messageFromDB);
                }

                // Subweapon のセット
                if (Subweapon) {
                    Subweapon = false;		// 二回目の攻撃終了
                    TurnCount = -1;			// ターン終了
                } else {

                    // 二回攻撃のモンスターの場合
                    if (mdMain.TWICE_ATTACKS) {

                        // 二回目の攻撃対象
                        target = mm.getValue("action", 2);

                        // パーティの順
                        partyNum = Party.getMember(target);

                        // 対象が攻撃可能な状態で隠れていない場合
                        if (Gm.PC[partyNum].getValue("state") <= 3 && !Gm.PC[partyNum].getValueBoolean("hide")) {
                            TurnCount = 0;				// もう一回すすめる
                            Subweapon = true;		// 二回目の攻撃の行使
                        } else {
                            TurnCount = -1;
                        }
                    } else {
                        TurnCount = -1;
                    }
                }
            }

            // ブレス攻撃
        } else if (type == 1) {

            // ターン0(ブレスの宣言)
            if (TurnCount == 0) {

                // %name%を敵キャラの名前に変換
                String messageFromDB = "";
                String message;

                if (mdMain.BATTLE_BREATH.length > 0) {
                    int rand = Gm.dice(1, mdMain.BATTLE_BREATH.length);
                    messageFromDB = mdMain.BATTLE_BREATH[rand - 1];
                }
                if (messageFromDB.matches("| ")) {
                    messageFromDB = Gm.DEFAULT_MESAGE.get("BREATH_ON_PARTY");
                }

                message = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                addTurnComment(message);

                // ターンを進める。
                TurnCount++;

                // 最初の対象を取得
                TargetCount = nextTargetPc(-1);

                // 全員に対して攻撃
            } else {

                // パーティの順
                int partyNum = Party.getMember(TargetCount);

                // 攻撃対象クラス
                PcModel pc = Gm.PC[partyNum];

                // ブレスバリアのチェック
                int breathBarrier = pc.getValue("breathBarrier");

                // Each barrier charge blocks one whole breath for that character, with no damage.
                if (breathBarrier > 0) {
                    // ブレスバリアを一回分消費
                    breathBarrier--;
                    pc.setValue("breathBarrier", breathBarrier);

                    // ブレス無効のメッセージ
                    String messageFromDB = Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");

                    // %target%をキャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                    addTurnComment(messageFromDB);
                } else {

                    // ブレスダメージ式
                    String formula = Gm.replaceStr(Gm.BREATH_DMG, "my\\.", "monster.");

                    // ダメージの算出
                    int damage = Gm.monsterCalculation(formula, Monster);

                    // 属性の抵抗チェック
                    if (pc.getValueBoolean("resist", mdMain.BREATH)) {
                        // 耐性によるダメージ補正
                        damage = (int) Math.ceil(damage * Gm.SPELL_RESIST);

                        // デバッグ表示　属性抵抗の発動
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.PC[partyNum].getName() + "] resist by attribute");
                        }
                    }

                    // 抵抗確率の式
                    String probBreath = Gm.replaceStr(Gm.BREATH_RESIST_PROB, "my\\.", "monster.");
                    probBreath = Gm.replaceStr(probBreath, "target\\.", "pc.");

                    // BrPlus
                    int brPlus = pc.getValue("brPlus");

                    // PARRYの場合
                    if (pc.getValue("action", 0) == 4) {

                        // デバッグ表示　パリー発動
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.PC[partyNum].getName() + "] parry");
                        }

                        // PARRYによる抵抗補正
                        brPlus += Gm.pcCalculation(Gm.replaceStr(Gm.PARRY_RESIST, "my\\.", "pc."), partyNum);
                    }

                    // 結果の反映
                    probBreath = Gm.replaceStr(probBreath, "plus", String.valueOf(brPlus));

                    // 抵抗率
                    int rate = Gm.pcCalculation(probBreath, partyNum, Monster);

                    // デバッグ表示　ブレス抵抗率
                    if (Gm.DEBUG && Gm.FRAME.DebugView) {
                        System.out.println("[" + Gm.PC[partyNum].getName() + "] breath resist rate: " + rate + "%");
                    }

                    // 抵抗判定
                    if (rate >= Gm.dice(1, 100)) {
                        // ダメージ半減
                        damage = (int) Math.ceil(damage / 2.0);
                        // デバッグ表示　抵抗成功
                        if (Gm.DEBUG && Gm.FRAME.DebugView) {
                            System.out.println("[" + Gm.PC[partyNum].getName() + "] resist success");
                        }
                    }

                    // ダメージのメッセージ
                    String messageFromDB = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");

                    // %target%をキャラの名前に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                    // %damage%をダメージ値に変換
                    messageFromDB = Gm.replaceStr(messageFromDB, "\\[damage\\]", String.valueOf(damage));

                    addTurnComment(messageFromDB);

                    // サウンド
                    Gm.SOUND.sePlay("hit");

                    // ダメージを与える
                    pc.hpPlus(damage * -1);

                    // デバッグ表示　HP
                    if (Gm.DEBUG && Gm.FRAME.DebugView) {
                        System.out.println("[" + pc.getName() + "] HP: " + pc.getValue("hp") + "/" + pc.getValue("hpMax"));
                    }

                    // ダメージを受けたので睡眠状態解除
                    pc.damageAsleep();

                    if (pc.getValue("hp") < 1) {
                        messageFromDB = Gm.DEFAULT_MESAGE.get("KILLED");

                        // %name%を敵キャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%をキャラの名前に変換
                        messageFromDB = Gm.replaceStr(messageFromDB, "\\[target\\]", pc.getName());

                        // KILLED
                        addTurnComment(messageFromDB);
                    }
                }

                // 次のキャラが存在するか
                TargetCount = nextTargetPc(TargetCount);

                // 存在しない場合
                if (TargetCount < 0) {
                    // ターンのリセット
                    TurnCount = -1;
                }
            }

            // 防御
        } else if (type == 2) {

            String messageFromDB = "";

            if (mdMain.BATTLE_PARRY.length > 0) {
                int rand = Gm.dice(1, mdMain.BATTLE_PARRY.length);
                messageFromDB = mdMain.BATTLE_PARRY[rand - 1];
            }

            // When no parry message is available, -2 is set instead of -1, so the action passes
            // with no message.
            if (messageFromDB.matches("| ")) {
                TurnCount = -2;

            } else {

                // %name%を敵キャラの名前に変換
                messageFromDB = Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon));

                // 防御のメッセージ
                addTurnComment(messageFromDB);

                // ターンのリセット
                TurnCount = -1;
            }

            // 呪文
        } else if (type == 3) {

            //第一ターン
            if (TurnCount == 0) {

                // 呪文の取得
                int spell = mm.getValue("action", 1);

                // 桁ごとに分解
                int one = spell % 10;
                // Splits the action number into digits. For example 235 gives no=5, lv=3, kind=2,
                // and 1235 gives kind=12, which the bound checks below then cap.
                int two = (spell - one) / 10;
                int three = two % 10;
                int four = (two - three) / 10;

                // スペルの種類
                int kind = four;
                int lv = three;
                int no = one;

                // 配列上限補正
                if (kind >= Gm.SPELL_KIND_NAME.length) {
                    kind = Gm.SPELL_KIND_NAME.length - 1;
                }
                if (lv >= Gm.SPELL_LVMAX) {
                    lv = Gm.SPELL_LVMAX - 1;
                }
                if (no >= 6) {
                    no = 5;
                }

                // サーチ
                Effect = Gm.SPELL_EFFECT[kind][lv][no];

                // replace
                Effect = Gm.spellEffectReplace(Effect, 0);

                // 詠唱メッセージ
                String spellCheck = "";

                // 呪文のナンバーを確認
                String spellNum = String.valueOf(mm.getValue("action", 1));

                // 呪文番号に応じたメッセージを設定
                for (int i = 0, c = mdMain.BATTLE_SPELL.length; i < c; i++) {

                    // An entry's message list applies when its comma list contains the exact
                    // action number as text. A later match overrides an earlier one, and the
                    // message is picked at random from parts split on "<>".
                    if (Arrays.asList(Gm.getCmNum(mdMain.BATTLE_SPELL_NUM[i]).split(",")).indexOf(spellNum) > -1) {
                        String[] spellMessage = mdMain.BATTLE_SPELL[i].split("<>");
                        spellCheck = spellMessage[Gm.dice(1, spellMessage.length) - 1];
                    }
                }

                if (spellCheck.matches("| ")) {
                    spellCheck = Gm.DEFAULT_MESAGE.get("CAST_SPELL");
                }

                // %name%を敵キャラの名前に変換
                spellCheck = Gm.replaceStr(spellCheck, "\\[name\\]", getMonsterName(this.Mon));

                // 誰に
                int set = mm.getValue("action", 2);
                // A value below the party size names a party member. Values of 10 and up name a
                // monster group and are reduced step by step. Example: 35 becomes 25, then 15,
                // then 15/10 = 1.
                if (set > -1) {
                    if (set < Party.getMemberNum()) {
                        // %target%をキャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", Gm.PC[Party.getMember(set)].getName());
                    } else if (set >= 10) {
                        // %target%をモンスターの名前に変換
                        set -= 10;
                        if (set >= 10) {
                            set -= 10;
                            set /= 10;
                        }
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", getMonsterName(set));
                    }
                }
                // スペル名
                String[] spellName = Gm.SPELL[kind][lv][no].split("<>");

                // %spell%を呪文名に変換
                spellCheck = Gm.replaceStr(spellCheck, "\\[spell\\]", spellName[0]);

                addTurnComment(spellCheck);

                // 唱えたスペルのエフェクト
                String effect = Effect;

                StringBuffer spellEffectBuffer = new StringBuffer("");

                // キャンセル不可の指定
                if (effect.indexOf("<notCancel>") > -1) {
                    effect = effect.split("<notCancel>")[1];
                    spellEffectBuffer.append("<notCancel>");
                }

                // 分岐の指定がある場合
                if (effect.indexOf("<->") > -1) {

                    String[] spellEffect2 = effect.split("<->");
                    effect = spellEffect2[1];
                    spellEffectBuffer.append(spellEffect2[0]);
                    spellEffectBuffer.append("<->");
                }

                // <+>があるかチェック(いずれか一つをランダムに選択)
                if (effect.indexOf("<+>") > -1) {

                    // <+>で分解
                    String[] spellEffect2 = effect.split("<\\+>");

                    // With two "<+>" parts one of them is chosen. Otherwise one of the first three
                    // is chosen, so any such effect must have at least three parts.
                    if (spellEffect2.length == 2) {
                        int dice = Gm.dice(1, 2);
                        effect = spellEffect2[dice - 1];
                    } else {
                        int dice = Gm.dice(1, 3);
                        effect = spellEffect2[dice - 1];
                    }
                }

                // <*>のチェック
                int temptationFlag = 0;
                if (effect.indexOf("<*>") > -1) {

                    // The text before the first "<*>" is never chosen. dice(1, length-1) indexes
                    // parts 1..length-1 only. The -1 flag also skips the target-type scan below.
                    temptationFlag = -1;

                    // <*>で分解
                    String[] spellEffect2 = effect.split("<\\*>");

                    int dice = Gm.dice(1, spellEffect2.length - 1);
                    effect = spellEffect2[dice];
                }

                spellEffectBuffer.append(effect);

                // 加工済みのエフェクト
                Effect = spellEffectBuffer.toString();

                // <>を加味して区別
                String[] buff = null;
                if (effect.indexOf("<>") < 0) {
                    buff = new String[1];
                    buff[0] = effect;
                } else {
                    buff = effect.split("<>");
                }

                // 対象の種類のチェック
                if (temptationFlag == 0) {

                    // 各効果を調べる
                    for (int j = 0, c = buff.length; j < c; j++) {

                        // ターゲットと効果を分解
                        String[] spellEffectsub = null;

                        // 指定がない場合
                        if (buff[j].indexOf(",") < 0) {
                            spellEffectsub = new String[2];
                            spellEffectsub[0] = "-1";
                            spellEffectsub[1] = "0";
                        } else {
                            spellEffectsub = buff[j].split(",");
                        }

                        // 対象の種類
                        temptationFlag = Integer.parseInt(spellEffectsub[1]);

                        // 対象指定が必要な種類の場合は終了
                        if (temptationFlag == 1 || temptationFlag == 4 || temptationFlag == 6) {
                            break;
                        }
                    }
                }

                // スペルターゲットを保持
                int target = mm.getValue("action", 2);

                // 呪文封印状態のモンスターの場合、魔法は唱えられない。
                if (mm.getValue("silence") != 0) {
                    Effect = "notCast";

                } else if (mm.getValue("mp", kind, lv) < 1) {
                    Effect = "none";

                } else {
                    // 対象の種類に応じて効果を与える
                    if (temptationFlag == 1) {
                        Effect = Gm.SPELL_EF.spellEffect(2, kind, lv, 1, Mon, -1, target, Effect);
                    } else if (temptationFlag == 4 || temptationFlag == 6) {
                        Effect = Gm.SPELL_EF.spellEffect(2, kind, lv, 1, Mon, target, -1, Effect);
                    } else {
                        Effect = Gm.SPELL_EF.spellEffect(2, kind, lv, 1, Mon, -1, -1, Effect);
                    }
                }

                // パーティの状態チェック
                Party.check();

                // サウンド
                if (!Effect.equals("none") && !Effect.equals("notCast")) {
                    Gm.SOUND.sePlay("spell");
                }

                // 効果を発現する。
                TargetCount = 0;
                TargetCount2 = 1;

                // 初回で発動非対象の場合にターンをスキップ
                if (Effect.equals("") || Effect.equals("annihilate")) {
                    TurnCount = -1;
                } else {
                    TurnCount++;
                }


                // 第二ターン以降
            } else {

                // エフェクトの個別処理
                String[] split = Effect.split("<->");
                String[] spellEffect = split[TargetCount].split("<>");

                // 対象に対するメッセージ
                String spellCheck = "";

                int target = -1;

                if (spellEffect[0].equals("notCast")) {

                    // 唱えられなかった的なメッセージ
                    spellCheck = Gm.DEFAULT_MESAGE.get("CAST_NO_SPEAK");
                    TurnCount = -1;

                } // 唱えたが影響なし
                else if (spellEffect[0].equals("none")) {

                    // 影響がないメッセージ
                    spellCheck = Gm.DEFAULT_MESAGE.get("CAST_NO_HAPPEN");

                } // 唱えて影響あり
                else {

                    // 効果を分解
                    String[] split2 = spellEffect[TargetCount2].split(",");

                    // 完全回復
                    if (split2[0].equals("fullHeal")) {

                        // サウンド
                        Gm.SOUND.sePlay("heal");

                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_HEALED_COMPLETE");

                        // 回復
                    } else if (split2[0].equals("heal")) {

                        // サウンド
                        Gm.SOUND.sePlay("heal");

                        // heal,1
                        if (split2[1].equals("1")) {
                            spellCheck = Gm.DEFAULT_MESAGE.get("CAST_HEALED_1");
                        } else {
                            spellCheck = Gm.DEFAULT_MESAGE.get("CAST_HEALED");
                        }

                        // %value%を回復量に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[value\\]", split2[1]);

                        // 治癒
                    } else if (split2[0].equals("cure")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_CURED");

                        // 復活
                    } else if (split2[0].equals("revive")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_REVIVED");

                        // 魔力消失
                    } else if (split2[0].equals("cancel")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_CANCEL");

                        // 眠っている
                    } else if (split2[0].equals("asleep")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_ASLEEP");

                        // 眠ってしまった
                    } else if (split2[0].equals("sleep")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_SLEPT");

                        // 眠らなかった
                    } else if (split2[0].equals("notSleep")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_SLEPT_NOT");

                        // 麻痺してしまった
                    } else if (split2[0].equals("paralyze")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_PARALYZED");

                        // 石化してしまった
                    } else if (split2[0].equals("stone")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_STONED");

                        // 気絶してしまった
                    } else if (split2[0].equals("faint")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_FAINTED");

                        // 呪文封印された
                    } else if (split2[0].equals("silence")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_SILENCE");

                        // 呪文封印されなかった
                    } else if (split2[0].equals("notSilence")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_SILENCE_NOT");

                        // 抵抗した
                    } else if (split2[0].equals("resist")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_RESIST");

                        // 毒状態になった
                    } else if (split2[0].equals("poison")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BE_POISONED");

                        // 何の効果もなかった
                    } else if (split2[0].equals("none")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("CAST_NO_WORK");

                        // 死亡した
                    } else if (split2[0].equals("dead")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("KILLED");

                        // ブレスの阻害
                    } else if (split2[0].equals("breathCancel")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("BREATH_CANCEL");

                        // MPダメージ
                    } else if (split2[0].equals("mpDamage")) {
                        spellCheck = Gm.DEFAULT_MESAGE.get("MP_DAMAGE");

                        // ダメージ
                    } else if (split2[0].equals("damage")) {

                        // サウンド
                        Gm.SOUND.sePlay("hit");

                        spellCheck = Gm.DEFAULT_MESAGE.get("TAKE_DAMAGE");

                        // %damage%をダメージ値に変換
                        StringBuffer tempSb = new StringBuffer(Gm.replaceStr(spellCheck, "\\[damage\\]", split2[1]));

                        // 次のコマンドがあり、しかもdeadの場合
                        if (TargetCount2 + 1 < spellEffect.length && spellEffect[TargetCount2 + 1].equals("dead")) {
                            // 次の文も参照。
                            TargetCount2++;
                            // 死亡に関するメッセージを追加
                            tempSb.append("<br>");
                            tempSb.append(Gm.DEFAULT_MESAGE.get("KILLED"));
                        }
                        spellCheck = tempSb.toString();
                    }

                    // 被術者の確認
                    target = Integer.parseInt(spellEffect[0]);

                    // Target codes below 40 are group*10+slot, matching the actor code made at the
                    // top. Example: 23 is group 2. Codes 40 to 49 are party positions 0 to 9.
                    if (target < 40) {	// モンスターへの

                        target = (target - (target % 10)) / 10;

                        // %name%を敵キャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%を対象モンスターの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", getMonsterName(target));

                    } else if (target < 50) {// PCへの

                        target = Party.getMember(target - 40);

                        // %name%を敵キャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[name\\]", getMonsterName(this.Mon));

                        // %target%をキャラの名前に変換
                        spellCheck = Gm.replaceStr(spellCheck, "\\[target\\]", Gm.PC[target].getName());
                    }
                }

                // メッセージを追加
                addTurnComment(spellCheck);

                // ターンが続いている場合
                if (TurnCount > -1) {

                    // 次の項目が存在するかチェック。
                    TargetCount2++;
                    if (TargetCount2 >= spellEffect.length) {
                        // 次のターゲットへ・・・
                        TargetCount++;
                        // 該当項目ポインタはリセット
                        TargetCount2 = 1;
                        // 次に配列が存在するのかチェック
                        if (TargetCount >= split.length) {
                            // 終了
                            TurnCount = -1;
                        } // 全滅の場合
                        else if (split[TargetCount].equals("annihilate")) {
                            // 終了
                            TurnCount = -1;
                        } // まだ存在する
                        else {
                            TurnCount++;
                        }
                    } // 項目数残っている
                    else {
                        TurnCount++;
                    }
                }
            }
            // 逃走
        } else if (type == 4) {

            // FLEE
            String messageFromDB = Gm.DEFAULT_MESAGE.get("FLEE");
            // %name%を敵キャラの名前に変換
            addTurnComment(Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon)));

            // MonsterNumを減らす。
            MonsterNum[this.Mon]--;

            // hp値
            mm.setValue("hp", 0);

            // ターン終了
            TurnCount = -1;

        } // 仲間を呼ぶ
        else if (type == 5) {

            // ターン0
            if (TurnCount == 0) {

                // CALLのメッセージ
                String messageFromDB = Gm.DEFAULT_MESAGE.get("CALL");
                addTurnComment(Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon)));

                // ターンをずらす。
                TurnCount++;

                // ターン1以降
            } else {

                boolean call = false;

                // 9匹未満の場合
                if (MonsterNum[this.Mon] < 9) {

                    // CALL_PROBの演算
                    String callCheck = replaceAverageLv(Gm.CALL_PROB, 2);

                    // 召喚確率の計算
                    int rand = Gm.monsterCalculation(callCheck, Monster);
                    if (rand >= Gm.dice(1, 100)) {

                        // 召喚に成功
                        call = true;

                        // MonsterNumを増やす。
                        MonsterNum[this.Mon]++;

                        // 空いているモンスターを取得
                        int newMon = getNextMonster();

                        // 未構築モンスターを構築。
                        int silence = mm.getValue("silence");
                        Gm.MONSTER[newMon].create(SetMonster[this.Mon], silence);

                        // 空きまたは倒されたモンスターの枠に配置
                        for (int i = 0; i < 9; i++) {
                            if (this.Monster[this.Mon][i] < 0) {
                                this.Monster[this.Mon][i] = newMon;
                                break;
                            } else {
                                int m = this.Monster[this.Mon][i];
                                if (Gm.MONSTER[m].getValue("hp") < 1) {
                                    this.Monster[this.Mon][i] = newMon;
                                    break;
                                }
                            }
                        }
                    }
                }

                // 結果報告
                String messageFromDB = "";
                // 成功した場合
                if (call) {
                    messageFromDB = Gm.DEFAULT_MESAGE.get("CALL_APPEAR");
                } else {
                    messageFromDB = Gm.DEFAULT_MESAGE.get("CALL_NO_COME");
                }
                addTurnComment(Gm.replaceStr(messageFromDB, "\\[name\\]", getMonsterName(this.Mon)));

                // 攻撃は以上
                TurnCount = -1;
            }
        }
    }


}
