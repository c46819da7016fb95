package org.velnora.dsa01;

/**
 * Game keeps unit and map state in flat byte arrays. unitValues has 64 blocks of 224 slots, one
 * slot per unit: unit i's type is at i, x at 224+i and y at 448+i. mapValues has 6 blocks of 1024
 * cells, indexed by the result of GetIndexOf. Each computeActionType method appends targets to the
 * action arrays and advances actions without resetting it. The failure text appears only when
 * actions is still 0 afterwards, so it must start at 0.
 */
public class Game extends CLState {

    /**
     * Shared tables read at fixed offsets. Numerical[100 + r] is the coarse bound that a squared
     * distance is compared against for a range value r.
     */
    public static byte[] Data, Numerical;
    /**
     * When set, computeMagicRounds hands back its pool without rolling.
     */
    public static boolean MAGIC_SUCCESS;
    public int actions;
    public byte[] mapValues = new byte[6144];
    public byte[] unitValues = new byte[14336];
    /**
     * These three arrays are parallel and indexed by actions. actionPrevIndices has only 1024
     * entries, which bounds actions. computeActionTypeTransversalis alone can add up to 1023.
     */
    public int[] actionIndices = new int[2048];
    public int[] actionPrevIndices = new int[1024];
    public int[] actionPoints = new int[2048];

    private void computeActionTypeBalsam(int currentUnit_, InfoArea playView_infoArea) {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 1, 30, 1);

        // The value at 3136 is checked against the second value given to fillUnitAstral. Below it
        // nothing is collected and no text is shown.
        if (unitValues[3136 + currentUnit_] >= 1) {

            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String TXT_INFOAREA_MAGIC_NO_INJUREES = Texts.get("TXT_INFOAREA_MAGIC_NO_INJUREES");
            // This starts as the no-injured text. It switches to the no-sight text once a
            // candidate's squared distance is at most Data[44476]. Balsam takes only same-party
            // units whose value at 5376 is below their value at 11200.
            String TXT_INFOAREA_MAGIC_NO_SIGHT = TXT_INFOAREA_MAGIC_NO_INJUREES;

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            // Slots are scanned from 223 down, so the list runs from high slot to low. Type 0
            // marks an empty slot.
            for (int i = 223; i >= 0; i--) {
                if (unitValues[0 + i] != 0
                        && getUnitParty(i) == unitParty
                        && Data[33255 + unitValues[0 + i]] == 0
                        && unitValues[5376 + i] < unitValues[11200 + i]) {

                    distance2 = (Vorschau_x - unitValues[224 + i])
                            * (Vorschau_x - unitValues[224 + i]) +
                            (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44476]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if (distance2 <= Data[44476])
                            TXT_INFOAREA_MAGIC_NO_SIGHT = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44476], true, true) >= 0) {

                            actionIndices[actions] = index_dest;
                            actionPrevIndices[actions] = i;
                            actionPoints[actions] = 0;
                            actions++;
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, TXT_INFOAREA_MAGIC_NO_SIGHT);
            }
        }
    }

    private void computeActionTypeArmatrutz(int currentUnit_, InfoArea playView_infoArea)
    {


            if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, 1, 25, 2);

        if (unitValues[3136+currentUnit_]>=1)
        {
            // Only the caster's own cell is offered. actions is set to 1 rather than incremented,
            // so any earlier entries drop out of the count.
            actionIndices[0] = GetIndexOf(unitValues[224+currentUnit_],unitValues[448+currentUnit_]);
            actionPrevIndices[0] = currentUnit_;
            actionPoints[0] = 0;
            actions = 1;
        }
    }

    private void computeActionTypeAxxeleratus(int currentUnit_, InfoArea playView_infoArea)
    {
        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44491], Data[44491], 3);

        if (unitValues[3136+currentUnit_] >= Data[44491])
        {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_UNITS");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {
                if (unitValues[0 + i] != 0
                        && getUnitParty(i) == unitParty
                        && !isKoma(i)
                        && Data[33255 + unitValues[0 + i]] == 0) {

                    distance2 = (Vorschau_x - unitValues[224 + i])
                            * (Vorschau_x - unitValues[224 + i]) +
                            (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44478]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if (distance2 <= Data[44478])
                            message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44478], true, true) >= 0) {
                            message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                            // A target in sight with a nonzero value at 7392 only switches the
                            // text to already and is not added.
                            if (unitValues[7392 + i] == 0) {

                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    public void computeActionTypeBlitzDichFind(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, Data[44492], Data[44492], 4);

        if (unitValues[3136+currentUnit_] >= Data[44492])
        {

            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest;

            // A target qualifies only if its value at 8512 is below this ZfP. The same ZfP also
            // serves as the range for the bound and the line-of-sight check.
            int zfp_mindest = getUnitZfP(currentUnit_, 4);
            int timed_zfp = zfp_mindest;
            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");
            int return_zfp_ziel = 0;


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {
                // With parties 1 and 2, the sum is 3 only for units on opposite sides.
                if (unitValues[0 + i] != 0 && (getUnitParty(i)) + unitParty == 3  && !isKoma(i) && Data[33642 + unitValues[0 + i]] != 0) {
                    distance2 = (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) + (
                            Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);

                    if (distance2 <= Numerical[100+timed_zfp]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        // Bit 4 << (party - 1) of the cell's byte at 2048 is the caster party's
                        // flag: 4 for party 1, 8 for party 2. Cells without it are skipped before
                        // any line-of-sight check.
                        if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {

                            if (distance2 <= timed_zfp) {
                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");
                            }


                            if (checkLineOfSight1(index_start, index_dest, timed_zfp, true, true) >= 0) {
                                // This keeps the last in-sight target's value. If nothing is
                                // added, a nonzero value is shown as value+1, the least ZfP that
                                // would pass. For example, a target at 7 shows 8.
                                return_zfp_ziel = unitValues[8512 + i];
                                if (zfp_mindest > (unitValues[8512 + i])) {
                                    message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                                    // A nonzero value at 8736 blocks the target even when the ZfP
                                    // is high enough.
                                    if (unitValues[8736 + i] == 0) {
                                        actionIndices[actions] = index_dest;
                                        actionPrevIndices[actions] = i;
                                        actionPoints[actions] = 0;
                                        actions++;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                if (return_zfp_ziel > 0) {
                    playView_infoArea.appendInt(3,return_zfp_ziel+1);
                    playView_infoArea.appendObject(3, Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                } else playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeCorpofrigo(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44493], Data[44493], 5);

        if (unitValues[3136+currentUnit_] >= Data[44493])
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest ;

            int zfp_ziel;

            int my_distance = Numerical[100+Data[44480]] ;

            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");
            int return_zfp_ziel = 0;


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            int timed_zfp = getUnitZfP(currentUnit_, 5);
            int distance2;

            for (int i = 223; i >= 0; i--) {

                if (unitValues[0 + i] != 0 && (getUnitParty(i)) + unitParty == 3 && !isKoma(i) && Data[33255+ unitValues[0 + i]] == 0) {

                    distance2 =  (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) +
                            (Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);

                    if (distance2<=my_distance) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if ((mapValues[2048+index_dest] & 4 << (unitParty - 1)) != 0) {


                            if (distance2 <= Data[44480])
                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");



                            if (checkLineOfSight1(index_start, index_dest, Data[44480], true, true) >= 0) {
                                zfp_ziel = return_zfp_ziel = unitValues[8512 + i];

                                // The ZfP must be at least the target's value plus 6, for example
                                // 10 against 4. A passing target clears return_zfp_ziel, so the
                                // low-ZfP hint (value+6) reflects only the last in-sight target
                                // scanned that failed.
                                if ((timed_zfp) > (zfp_ziel + 5)) {
                                    return_zfp_ziel = 0;
                                    message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                                    // A nonzero value at 7840 blocks the target and leaves the
                                    // already text.
                                    if (unitValues[7840 + i] == 0) {
                                        actionIndices[actions] = index_dest;
                                        actionPrevIndices[actions] = i;
                                        actionPoints[actions] = 0;
                                        actions++;
                                    }
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                if (return_zfp_ziel > 0) {
                    playView_infoArea.appendInt(3, return_zfp_ziel + 6);
                    playView_infoArea.appendObject(3, Texts.get("TXT_INFOAREA_MAGIC_LOW_ZFP"));
                } else playView_infoArea.appendObject(3, message);
            }
    }
    }


    private void computeActionTypeFalkenAuge(int currentUnit_, InfoArea playView_infoArea) {
        if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, Data[44494], Data[44494], 6);

        if (unitValues[3136+currentUnit_] >= Data[44494])
        {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_BOW");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {


                // Data[38931 + type] must exceed 1 here, the complement of the test in
                // computeActionTypeBrazoragh.
                if (unitValues[0 + i] != 0
                        && getUnitParty(i) == unitParty
                        && !isKoma(i)
                        && Data[33255+ unitValues[0 + i]]==0
                        && Data[38931+ unitValues[0 + i]]>1) {

                    distance2 =
                            (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i])
                                    + (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44481]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if (distance2 <= Data[44481])
                            message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44481], true, true) >= 0) {
                            message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                            // A nonzero value at 7616 blocks the target and leaves the already
                            // text.
                            if (unitValues[7616 + i] == 0) {
                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    public void computeActionTypeFulminictus(int currentUnit_, InfoArea playView_infoArea) {


        int Zfp = getUnitZfP(currentUnit_,7);

        // At least 1 astral is needed. The upper value grows with ZfP, for example 17 for ZfP 5.
        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 1, Zfp+12, 7);

        if (unitValues[3136 + currentUnit_] >= 1) {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_ENEMY");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {
                if (unitValues[0 + i] != 0
                        && (getUnitParty(i)) + unitParty == 3
                        && !isKoma(i)
                        && Data[33255 + unitValues[0 + i]] == 0) {

                    distance2 =
                            (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i])
                                    + (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100 + Data[44482]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {
                            if (distance2 <= Data[44482])
                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                            // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                            if (checkLineOfSight1(index_start, index_dest, Data[44482], true, true) >= 0) {
                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeSkelettarius(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44496], Data[44496], 8);

        if (unitValues[3136+currentUnit_] >= Data[44496])
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest ;

            int my_distance = Numerical[100+Data[44483]] ;

            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_SKELETON");


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            int distance2;

            for (int i = 223; i >= 0; i--) {

                if (isUnitSkeleton(i)) {

                    index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
                    // A skeleton is offered only if getUnit reports it for its own cell. One
                    // sharing a cell with another reported unit is skipped.
                    if (i == getUnit(index_dest)) {
                        distance2 =  (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) +
                                (Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);
                        if (distance2<=my_distance) {

                            if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {


                                if (distance2 <= Data[44483])
                                    message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");



                                if (checkLineOfSight1(index_start, index_dest, Data[44483], true, true) >= 0) {

                                    actionIndices[actions] = index_dest;
                                    actionPrevIndices[actions] = i;
                                    actionPoints[actions] = 0;
                                    actions++;
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeTransversalis(int currentUnit_, InfoArea playView_infoArea)
    {


        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, Data[44497], Data[44497], 9);

        if (unitValues[3136+currentUnit_] >= Data[44497])
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];


            int index_dest = GetIndexOf(Vorschau_x, Vorschau_y);

            // Each caster type has a row of 8 flags; for example, type 3 starts at 33771 + 24. The
            // low 4 bits of the cell's byte at 3072 select the entry.
            int m = 33771 + (unitValues[0 + currentUnit_] * 8);

            // Every cell except the caster's own is a candidate. Both actionIndices and
            // actionPrevIndices store the cell index here, not a unit slot.
            for (int i = 1023; i >= 0; i--) {
                if (i != index_dest) {
                    if ((mapValues[2048+i] & (4 << (unitParty - 1))) != 0) {

                        if (Data[m + (mapValues[3072+i] & 0xF)]!=0) {
                            actionIndices[actions] = i;
                            actionPrevIndices[actions] = i;
                            actionPoints[actions] = 0;
                            // The cell is added first and withdrawn again if it holds a unit that
                            // is not an extra. It stays only if that unit is of the caster's party
                            // and a border unit.
                            actions++;
                            int unit = getUnit(i);
                            if (unit >= 0) {
                                if (!isUnitExtra(unit)) {
                                    actions--;
                                    if (
                                            (getUnitParty(unit) == unitParty)
                                                    && isUnitBorder(unit)
                                    ) actions++;
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, Texts.get("TXT_INFOAREA_MAGIC_NO_PLACE"));
            }
        }
    }


    public void computeActionTypeBrazoragh(int currentUnit_, InfoArea playView_infoArea) {


        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 3, 24, 10);

        if (unitValues[3136 + currentUnit_] >= 3) {
            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224 + currentUnit_];
            int Vorschau_y = unitValues[448 + currentUnit_];
            int index_dest;

            int distance2;
            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_UNITS");

            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {

                int type = unitValues[0 + i];
                // With exactly 3 astral only the caster itself qualifies. With more, other
                // same-party units whose value at Data[38931 + type] is at most 1 also qualify.
                if (type != 0
                        && getUnitParty(i) == unitParty
                        && !isKoma(i)
                        && Data[33255+type]==0
                        && Data[38931+type]<=1
                        && (i == currentUnit_
                        || unitValues[3136+currentUnit_]!=3
                )
                        ) {

                    distance2 =
                            (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i])
                                    + (Vorschau_y - unitValues[448 + i])
                                    * (Vorschau_y - unitValues[448 + i]);

                    // Grober Check auf Entfernung
                    if (distance2 <= Numerical[100+Data[44485]]) {
                        index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);

                        // Here and in computeActionTypeTairach, the no-sight text is set for every
                        // candidate within the coarse bound, not only those within the raw range
                        // value.
                        message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");

                        // Die tatsächliche Methode zur Überprüfung der Sichtlinie
                        if (checkLineOfSight1(index_start, index_dest, Data[44485], true, true) >= 0) {
                            message = Texts.get("TXT_INFOAREA_MAGIC_ALREADY");
                            // A nonzero value at 12320 blocks the target and leaves the already
                            // text.
                            if (unitValues[12320 + i] == 0) {
                                actionIndices[actions] = index_dest;
                                actionPrevIndices[actions] = i;
                                actionPoints[actions] = 0;
                                actions++;
                            }
                        }
                    }
                }
            }

            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    public void computeActionTypeTairach(int currentUnit_, InfoArea playView_infoArea)
    {

        if (playView_infoArea != null)
            playView_infoArea.fillUnitAstral(currentUnit_, 3, 18, 11);

        if (unitValues[3136+currentUnit_]>=3)
        {


            int unitParty = getUnitParty(currentUnit_);
            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_dest ;

            int my_distance = Numerical[100+Data[44486]] ;

            String message = Texts.get("TXT_INFOAREA_MAGIC_NO_SKELETON");


            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);

            for (int i = 223; i >= 0; i--) {

                if (isUnitSkeleton(i)) {

                    index_dest = GetIndexOf(unitValues[224 + i], unitValues[448 + i]);
                    if (i == getUnit(index_dest)) {
                        int distance2 =  (Vorschau_x - unitValues[224 + i]) * (Vorschau_x - unitValues[224 + i]) +
                                (Vorschau_y - unitValues[448 + i]) * (Vorschau_y - unitValues[448 + i]);
                        if (distance2<=my_distance) {


                            if ((mapValues[2048+index_dest] & (4 << (unitParty - 1))) != 0) {


                                message = Texts.get("TXT_INFOAREA_MAGIC_NO_SIGHT");



                                if (checkLineOfSight1(index_start, index_dest, Data[44486], true, true) >= 0) {

                                    actionIndices[actions] = index_dest;
                                    actionPrevIndices[actions] = i;
                                    actionPoints[actions] = 0;
                                    actions++;
                                }
                            }
                        }
                    }
                }
            }


            if ((playView_infoArea != null) && (actions <= 0)) {
                playView_infoArea.reset(3);
                playView_infoArea.appendObject(3, message);
            }
        }
    }

    private void computeActionTypeOgerruf(int currentUnit_, InfoArea playView_infoArea) {
        if (playView_infoArea != null)
                    playView_infoArea.fillUnitAstral(currentUnit_, 4, 24, 12);

        if (unitValues[3136+currentUnit_] >= 4) {
            int i;
            for(i=223;i>=0;i--)
            {
                // Any unit of type 30 already present stops the spell with the already text.
                // Otherwise the caster's own cell is the single target.
                if (unitValues[0+i]==(byte)30)
                {
                    if (playView_infoArea !=null)
                    {
                        playView_infoArea.reset(3);
                        playView_infoArea.appendObject(3,Texts.get("TXT_INFOAREA_MAGIC_ALREADY"));
                    }
                    return;
                }
            }


            int Vorschau_x = unitValues[224+currentUnit_];
            int Vorschau_y = unitValues[448+currentUnit_];
            int index_start = GetIndexOf(Vorschau_x, Vorschau_y);
            actionIndices[actions] = index_start;
            actionPrevIndices[actions] = currentUnit_;
            actionPoints[actions] = 0;
            actions++;
        }
    }

    /**
     * Runs one three-stage check. A d20 roll fails the whole round if it exceeds its probe plus
     * the remaining pool. A roll above the probe but within that sum spends the excess from the
     * pool. Returns the pool left over, so 0 is still a success and -1 marks failure. Example:
     * probes 12, 11, 13, pool 5, rolls 14, 9, 15 leave 3, then 3, then 1, so 1 is returned.
     */
    private int computeMagicRound(int probe1, int probe2, int probe3, int resistenz_como)
    {
        int ganzeWurfProbe = 0;
        int ergebnis = 0;

        // Alle drei Würfe werden vorab ausgeführt
        int wurf1 = CLResourceManager.Random(20)+1;
        int wurf2 = CLResourceManager.Random(20)+1;
        int wurf3 = CLResourceManager.Random(20)+1;

        // All three rolls are drawn before any is tested, so every round consumes exactly three
        // random values whatever its outcome.
        if ((
                (probe1+resistenz_como)
                        <
                        wurf1
        ))
        {ergebnis = -1;}
        else
        {

            ganzeWurfProbe = probe1;
            if (ganzeWurfProbe < wurf1) {
                // The pool cannot go negative here, because reaching this line means wurf1 -
                // probe1 is at most the pool.
                resistenz_como -= wurf1-ganzeWurfProbe;
            }

            if ((
                    (probe2+resistenz_como)
                            <
                            wurf2
            ))
            {ergebnis = -1;}
            else
            {
                ganzeWurfProbe = probe2;
                if (ganzeWurfProbe < wurf2) {
                    resistenz_como -= wurf2-ganzeWurfProbe;
                }

                if ((
                        (probe3+resistenz_como)
                                <
                                wurf3
                ))
                {ergebnis = -1;}
                else
                {
                    ganzeWurfProbe = probe3;
                    if (ganzeWurfProbe < wurf3) {
                        resistenz_como -= wurf3-ganzeWurfProbe;
                    }

                    ergebnis = resistenz_como;
                }
            }
        }
        return ergebnis;
    }

    /**
     * Up to three rounds are tried. The first uses the full pool p4, and each retry takes a
     * further 3 off the original p4, floored at 0. Returns the pool left by the first success, or
     * the third round's result, which may be -1. Example: p4 = 4 retries with 1, then 0.
     */
    private int computeMagicRounds(int p1, int p2,int p3,int p4)
    {
        int res = 0;

        if (!MAGIC_SUCCESS)
        {
            res = computeMagicRound(p1, p2, p3, p4);
            // Erster Versuch gelungen
            if (res>=0)
            {
                p4 = res;
            }
            else
            {
                // Erster Versuch misslungen

                // Modifikator um 3 senken, aber nicht unter 0
                res = p4-3;
                // In diesem Fall sind es 0
                if (res<0) res = 0;

                // 2. Versuch erfolgreich?
                res = computeMagicRound(p1, p2, p3, res);
                if (res>=0)
                {
                    p4 = res;
                }
                else
                {
                    // 3. Versuch mit nochmals um 3 gesenktem Modifikator
                    res = p4-3-3;
                    // In diesem Fall sind es 0
                    if (res<0) res = 0;
                    // Unlike the first two rounds, a failure here is returned as -1 directly.
                    p4 = computeMagicRound(p1, p2, p3, res);
                }
            }
        }

        return p4;
    }

    /**
     * Rolls the three probe values of iterationsUnit, read from unitValues at the given block
     * offsets. The pool is that unit's ZfP for iterationsZfP minus ziel_modifikator_ein. When
     * playViewTargetingActionPoints is set and modifikator_mindest is not negative,
     * modifikator_mindest is used as a unit index and that unit's value at 8512 is also
     * subtracted. Example: ZfP 9, modifier 2 and target value 3 give a pool of 4.
     */
    private int computeMagic(int offsetProbe1, int offsetProbe2, int offsetProbe3, int ziel_modifikator_ein,
                             boolean playViewTargetingActionPoints, int iterationsUnit, int modifikator_mindest, int iterationsZfP)
    {
        // Erst einmal die Probenwerte beziehen
        byte probe1 = unitValues[offsetProbe1 + iterationsUnit];
        byte probe2 = unitValues[offsetProbe2 + iterationsUnit];
        byte probe3 = unitValues[offsetProbe3 + iterationsUnit];

        // Der Modifikator aufgrund der ZfP*-Mindestanforderung wird aktualisiert
        int modifikator_gesamt = getUnitZfP(iterationsUnit,iterationsZfP)
                - ziel_modifikator_ein;

        // Gegebenenfalls zusätzlich den Wert des Ziels abziehen
        if (
                (playViewTargetingActionPoints)
                        &&
                        ((modifikator_mindest)>=0)
        )
        {
            modifikator_gesamt -= unitValues[8512+modifikator_mindest];
        }

        // Der Algorithmus
        if (modifikator_gesamt<0)
        {
            // A negative pool fails without rolling, even when MAGIC_SUCCESS is set.
            modifikator_gesamt = -1;
        }
        else
        {
            modifikator_gesamt = computeMagicRounds(probe1, probe2, probe3, modifikator_gesamt);
        }

        return modifikator_gesamt;
    }

}
