package org.velnora.dsa01;

public class Game extends CLState
{
	public static byte[] Data;
	public int actTurn;
	public int actions;
	public int levelFinished;
	public int mapHeight;
	public int mapWidth;
	public CLMIDlet midlet;
	public int missionHeros;
	public long missionMagicProbability;
	public Task[] tasks;
	public int[] gold = new int[2];
	public byte[] mapValues = new byte[6144];
	public byte[] unitValues = new byte[14336];
	public byte[] missionRejectUT = new byte[16];
	public int[] actionIndices = new int[2048];
	public int[] actionPrevIndices = new int[1024];
	public int[] actionPoints = new int[2048];

///////////////////////////////////////////////////////////////////////////////

public int kiComputeNextUnitAction(int unit)
{
	if (levelFinished != 0)
		return 0;
	if (isUnconscious(unit))
		return 0;
	int nextAction = kiComputeNextUnitActionHelper(unit);
	// The attack search only runs when the helper found no action and unitIsAttackPossible returns
	// 2.
	if ((nextAction == 0) && (unitIsAttackPossible(unit) == 2))
	{
		int nextActionAttack = kiSearchTarget(unit);
		int target = nextActionAttack & 0xFF;
		// When kiSearchTarget finds nothing it returns -1, and -1 & 0xFF is 255. That fails this
		// test, so only a real unit index (0..223) can become an attack target.
		if (target < 224)
		{
			if (unitCanAttackDest(unit, target))
				nextAction = 2 | (target << 8) | (nextActionAttack << 20);
		}
	}
	return nextAction;
}

// Returns the info area text explaining why the unit has no action left
private String unitGetNoActionMessage(int unit)
{
	String reason;
	byte unitType = unitValues[0+unit];
	if (isKoma(unit))
		{ reason = "TXT_INFOAREA_KOMA"; }
	else if (isUnconscious(unit))
		{ reason = "TXT_INFOAREA_UNCONSCIOUS"; }
	else if (unitValues[7840+unit] != 0)
		{ reason = "TXT_INFOAREA_CORPOFRIGO"; }
	else if ((Data[33642+unitType] != 0) && (unitValues[6496+unit] != 0))
		{ reason = "TXT_INFOAREA_NO_MOVE"; }
	else if ((Data[38931+unitType] != 0) && (unitValues[6720+unit] != 0) && (unitValues[10528+unit] == 0))
		{ reason = "TXT_INFOAREA_NO_ENEMY"; }
	else if (!(((Data[33642+unitType] == 0) && (Data[38931+unitType] == 0)) ||
			 ((Data[33642+unitType] != 0) && (unitValues[6496+unit] != 0)) ||
			 ((Data[38931+unitType] != 0) && (unitValues[6720+unit] != 0))))
		{ reason = "TXT_INFOAREA_NO_TURN"; }
	else if (Data[39576+unitType] == 0)
		{ reason = "TXT_INFOAREA_SELECT_UNIT"; }
	else if (unitValues[10528+unit] == 0)
		{ reason = "TXT_INFOAREA_NO_TURN"; }
	else if (!partyCanProduce(unit))
		{ reason = "TXT_INFOAREA_TOO_MANY_UNITS"; }
	else
	{
		String fallback = "TXT_INFOAREA_SELECT_UNIT";
		int party = getUnitParty(unit) - 1;
		int noPlace = 0, noGold = 0;
		// Checks all 128 unit types produced by this unit type. Each bit of missionRejectUT marks
		// one type as rejected.
		for (int ut2 = 127; ut2 >= 0; ut2--)
		{
			if (Data[40608+ut2] != unitType)
				continue;
			if ((missionRejectUT[ut2 / 8] & (1 << (ut2 % 8))) != 0)
				continue;
			int hero = IsUnitTypeHero(ut2);
			if (hero >= 0)
			{
				if ((missionHeros & (1 << hero)) == 0)
					continue;
				// a hero can only be produced while he is not on the map
				int unit0;
				for (unit0 = 224 - 1; unit0 >= 0; unit0--)
				{
					if (unitValues[0+unit0] == ut2)
					{
						fallback = "TXT_INFOAREA_NO_HERO";
						break;
					}
				}
				// The inner loop only ends above -1 when the hero is already on the map.
				if (unit0 >= 0)
					continue;
			}
			computeActionTypeProduce(GetIndexOf(unitValues[224+unit], unitValues[448+unit]), ut2);
			if (actions == 0)
				noPlace++;
			if (Data[40737+ut2] > gold[party])
				noGold++;
		}
		// Gold wins ties. Example: two types short of gold and two without place give NO_GOLD.
		if ((noGold > 0) && (noGold >= noPlace))
			{ reason = "TXT_INFOAREA_NO_GOLD"; }
		else if (noPlace > 0)
			{ reason = "TXT_INFOAREA_NO_PLACE"; }
		else
			{ reason = fallback; }
	}
	return reason;
}

public void menuAction(int action, int param1, int param2)
{
	Action.Actions[action].perform(this, midlet, param1, param2);
}

// Returns the position (x | y << 8 | range << 16) of a damaged unit of the
// same party within alarm range, or -1
public int kiTestForAlarm(int unit)
{
	byte unitType = unitValues[0+unit];
	byte party = Data[33513+unitType];
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	byte range = Data[33384+unitType];
	for (int u2 = 223; u2 >= 0; u2--)
	{
		byte unitType2 = unitValues[0+u2];
		if (unitType2 == 0)
			continue;
		if (Data[33513+unitType2] != party)
			continue;
		// Units whose two health values are equal are skipped; only damaged units raise the alarm.
		if (unitValues[5376+u2] == unitValues[11200+u2])
			continue;
		byte unitX = unitValues[224+u2], unitY = unitValues[448+u2];
		int dx = posX - unitX, dy = posY - unitY;
		// range is compared with the squared distance. The result packs x, y and the damaged
		// unit's own range into bytes 0, 1 and 2.
		if (dx * dx + dy * dy <= range)
			return unitX | (unitY << 8) | (Data[33384+unitType2] << 16);
	}
	return -1;
}

public int kiSearchTargetCircle(int unit, int centerX, int centerY, int attackDist)
{
	int party = getUnitParty(unit);
	int target = 224;
	// A negative centerX means the search centres on the unit itself and spells are considered
	// too. Otherwise only plain targets around the given point are checked.
	if (centerX < 0)
	{
		centerX = unitValues[224+unit];
		centerY = unitValues[448+unit];
		target = kiSearchTargetMagic(unit, attackDist, 0, 0, mapWidth, mapHeight);
	}
	// The initial 224 shifts to a priority of 0, so without a spell an enemy needs priority above
	// 0 to be chosen.
	int bestPrio = target >> 16;
	for (int u2 = 223; u2 >= 0; u2--)
	{
		if (unitValues[0+u2] == 0)
			continue;
		// Parties are 1 and 2, so 3 - party is the opposing party.
		if (getUnitParty(u2) != 3 - party)
			continue;
		if (isKoma(u2))
			continue;
		// ignore if enemy not visible
		if ((mapValues[2048+GetIndexOf(unitValues[224+u2], unitValues[448+u2])] & (4 << (party-1))) == 0)
			continue;
		int dx = centerX - unitValues[224+u2], dy = centerY - unitValues[448+u2];
		// attackDist is compared with the squared distance, not the distance.
		if (dx * dx + dy * dy > attackDist)
			continue;
		int prio = kiComputeAttackPrio(unit, u2);
		if (prio > bestPrio)
		{
			bestPrio = prio;
			target = u2 | 0x200 | (bestPrio << 16);
		}
	}
	return target;
}

int kiSearchTargetRect(int unit, int minX, int minY, int maxX, int maxY)
{
	int party = getUnitParty(unit);
	int target = kiSearchTargetMagic(unit, 2048, minX, minY, maxX, maxY);
	int bestPrio = target >> 16;
	for (int u2 = 223; u2 >= 0; u2--)
	{
		if (unitValues[0+u2] == 0)
			continue;
		if (getUnitParty(u2) != 3 - party)
			continue;
		if (isKoma(u2))
			continue;
		byte unitX = unitValues[224+u2], unitY = unitValues[448+u2];
		if ((unitX < minX) || (unitX > maxX) || (unitY < minY) || (unitY > maxY))
			continue;
		// ignore if enemy not visible
		if ((mapValues[2048+GetIndexOf(unitValues[224+u2], unitValues[448+u2])] & (4 << (party-1))) == 0)
			continue;
		int prio = kiComputeAttackPrio(unit, u2);
		// Unlike the circle search this uses >=. Because the loop runs downwards, ties go to the
		// lowest unit index.
		if (prio >= bestPrio)
		{
			bestPrio = prio;
			target = u2 | 0x200 | (bestPrio << 16);
		}
	}
	return target;
}

private int kiSearchTarget(int unit)
{
	actions = 0;
	byte unitType = unitValues[0+unit];
	if (Data[38931+unitType] <= 0)
		return -1;
	int targetUnit = -1;
	int bestDmg = 0;
	byte attackRange = Data[38931+unitType];
	computeActionTypeAttack(GetIndexOf(unitValues[224+unit], unitValues[448+unit]), attackRange,
			Data[39060+unitType], getUnitParty(unit),
			(attackRange <= 1) || (Data[33255+unitType] == 1));
	if (actions == 0)
		return -1;
	for (int u2 = actions - 1; u2 >= 0; u2--)
	{
		// A result of -2000 rules the target out. Other results are scaled by 15, so a
		// stored-target bonus of 1500 equals 100 raw points.
		int dmg = computeAttackPriority(unit, actionPrevIndices[u2], -1);
		if (dmg == -2000)
			continue;
			dmg *= 15;
			if (actionPrevIndices[u2] == (unitValues[13216+unit] & 255))
				dmg += 15 * 100;
			if (isUnconscious(actionPrevIndices[u2]))
				dmg += 200;
			// Scores start at 0 and must beat the best strictly, so a target scoring zero or less
			// is never picked.
			if (dmg > bestDmg)
			{
				bestDmg = dmg;
				targetUnit = actionPrevIndices[u2];
			}
	}
	if (targetUnit < 0)
		return -1;
	// Flag 0x200 plus the target unit, with the score from bit 16. Example: target 5 with score
	// 1500 gives 0x200 | 5 | (1500 << 16).
	return (1 << 9) | targetUnit | (bestDmg << 16);
}

// Result: target unit | spell code | priority << 16; 224 if no spell is chosen
private int kiSearchTargetMagic(int unit, int attackDist, int minX, int minY, int maxX, int maxY)
{
	byte unitType = unitValues[0+unit];
	int party = getUnitParty(unit) - 1;
	int best = 224;
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	if ((Data[42027+unitType] & Data[44525]) != 0) // tairach
	{
		// Each spell fires with a chance read from one byte of missionMagicProbability (byte 6
		// here, bytes 5, 7, 4 and 3 below). The roll is derived from actTurn and the unit, so it
		// gives the same answer for the same turn and unit.
		if (((actTurn * 37 + unit * 31) % 100) < ((missionMagicProbability >> (8 * 6)) & 0xFF))
		{
			// Party is 0-based here, so the visibility bit is 4 for party 1 and 8 for party 2.
			int partyB = 4 << party;
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				if (!isUnitSkeleton(unit2))
					continue;
				if (isKoma(unit2))
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				int unitIndex = GetIndexOf(unitX, unitY);
				if ((mapValues[2048+unitIndex] & partyB) == 0)
					continue;
				if ((unitX < minX - 1) || (unitY < minY - 1) || (unitX > maxX + 1) || (unitY > maxY + 1))
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if (deltaX * deltaX + deltaY * deltaY > attackDist)
					continue;
				if (getUnit(unitIndex) != unit2)
					continue;
				int value = (kiComputeMagicPrioTairach(unit, unit2) << 16) | 0x600 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	if ((Data[42027+unitType] & Data[44526]) != 0) // ogerruf
	{
		if (((actTurn * 31 + unit * 47) % 100) < ((missionMagicProbability >> (8 * 5)) & 0xFF))
		{
			int value = (kiComputeMagicPrioOgerruf(unit) << 16) | 0x500 | unit;
			if (value > best)
				best = value;
		}
	}
	
	if ((Data[42027+unitType] & Data[44524]) != 0) // brazoragh
	{
		if (((actTurn * 47 + unit * 13) % 100) < ((missionMagicProbability >> (8 * 7)) & 0xFF))
		{
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				byte unitType2 = unitValues[0+unit2];
				if ((Data[33255+unitType2] != 0) || (Data[38931+unitType2] > 1))
					continue;
				if (getUnitParty(unit2) != party+1)
					continue;
				if (isKoma(unit2))
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				if ((unitX < minX) || (unitY < minY) || (unitX > maxX) || (unitY > maxY))
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if ((deltaX * deltaX + deltaY * deltaY) > attackDist)
					continue;
				int value = (kiComputeMagicPrioBrazoragh(unit, unit2) << 16) | 0x700 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	if ((Data[42027+unitType] & Data[44518]) != 0) // blitz
	{
		if (((actTurn * 17 + unit * 43) % 100) < ((missionMagicProbability >> (8 * 4)) & 0xFF))
		{
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				// With the 0-based party, 2-party is the 1-based index of the other party.
				if (getUnitParty(unit2) != 2-party)
					continue;
				if (isKoma(unit2))
					continue;
				byte unitType2 = unitValues[0+unit2];
				if (Data[33255+unitType2] != 0)
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				if ((unitX < minX) || (unitY < minY) || (unitX > maxX) || (unitY > maxY))
					continue;
				int unitIndex = GetIndexOf(unitX, unitY);
				if ((mapValues[2048+unitIndex] & (4 << party)) == 0)
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if ((deltaX * deltaX + deltaY * deltaY) > attackDist)
					continue;
				int value = (kiComputeMagicPrioBlitz(unit, unit2) << 16) | 0x800 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	if ((Data[42027+unitType] & Data[44521]) != 0) // fulminictus
	{
		if (((actTurn * 23 + unit * 37) % 100) < ((missionMagicProbability >> (8 * 3)) & 0xFF))
		{
			for (int unit2 = 223; unit2 >= 0; unit2--)
			{
				if (getUnitParty(unit2) != 2-party)
					continue;
				if (isKoma(unit2))
					continue;
				byte unitType2 = unitValues[0+unit2];
				if (Data[33255+unitType2] != 0)
					continue;
				byte unitX = unitValues[224+unit2], unitY = unitValues[448+unit2];
				if ((unitX < minX) || (unitY < minY) || (unitX > maxX) || (unitY > maxY))
					continue;
				int unitIndex = GetIndexOf(unitX, unitY);
				if ((mapValues[2048+unitIndex] & (4 << party)) == 0)
					continue;
				int deltaX = unitX - posX, deltaY = unitY - posY;
				if ((deltaX * deltaX + deltaY * deltaY) > attackDist)
					continue;
				int value = (kiComputeMagicPrioFulminictus(unit, unit2) << 16) | 0x900 | unit2;
				if (value >= best)
					best = value;
			}
		}
	}
	
	return best;
}

private int kiTestRepair(int unit)
{
	if (unitValues[7840+unit] != 0)
		return -1;
	int targetUnit = -1;
	int bestDmg = 0;
	int party = getUnitParty(unit);
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	// update action array
	computeActionTypeRepair(GetIndexOf(posX, posY), party);
	if (unitIsMovePossible(unit) == 1)
	{
	}
	for (int u2 = 223; u2 >= 0; u2--)
	{
		byte unitType2 = unitValues[0+u2];
		if (unitType2 == 0)
			continue;
		if (Data[33513+unitType2] != party) // same party
			continue;
		if (Data[33255+unitType2] == 0)
			continue;
		if (unitValues[5376+u2] >= unitValues[11200+u2])
			continue;
		// Missing points are weighted by 32, then the squared distance is subtracted.
		int dmg = (unitValues[11200+u2] - unitValues[5376+u2]) * 32;
		byte unitX = unitValues[224+u2], unitY = unitValues[448+u2];
		int nU = GetIndexOf(unitX, unitY);
		if (u2 != getUnitToRepair(nU, party))
			continue;
		{
			int dx = unitX - posX, dy = unitY - posY;
			dmg -= dx * dx + dy * dy;
		}
		if (unitValues[10528+unit] > 0)
		{
			// favour units already within repair reach
			for (int u3 = actions - 1; u3 >= 0; u3--)
			{
				if (actionIndices[u3] == nU)
					dmg += 100;
			}
		}
		// Compute priority in dependency of unit type
		if (Data[43833+unitType2] > 0)
			dmg = (dmg + 20) * 4;
		if (Data[38931+unitType2] > 0)
			dmg = (dmg + 20) * 3;
		if (Data[39576+unitType2] > 0)
			dmg = (dmg + 20) * 2;
		// Uses >= from a start of 0, so a zero score still qualifies and ties go to the lowest
		// unit index.
		if (dmg >= bestDmg)
		{
			bestDmg = dmg;
			targetUnit = u2;
		}
	}
	return targetUnit;
}

private int kiActionRepair(int unit, int targetUnit)
{
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	int party = getUnitParty(unit);
	int dest = GetIndexOf(unitValues[224+targetUnit], unitValues[448+targetUnit]);
	// analyse move options
	{
		computeActionTypeRepair(GetIndexOf(posX, posY), party);
		// target already within repair reach
		for (int u3 = actions - 1; u3 >= 0; u3--)
			if (actionIndices[u3] == dest)
				return (unitValues[10528+unit] <= 0) ? 0 : (10 | (targetUnit << 8) | (1023 << 20));
		if (unitIsMovePossible(unit) == 1)
		{
			// compute move destination
			int dest2 = kiComputeMove(unit, dest, 1, -1, false, true);
			if (dest2 < 0)
				return 0; // no way to reach repair area
			if (dest2 == GetIndexOf(posX, posY))
				return 0; // already at destination
			int action = 1 | (dest2 << 8);
			if (dest2 == dest)
			{
				// 1023 in the top bits marks that the move ends on the destination itself.
				action |= 1023 << 20;
			}
			return action;
		}
	}
	return 0;
}

private int kiActionRegenerate(int unit)
{
	// no regenerate action
	if ((unitValues[5376+unit] * 10 > unitValues[11200+unit] * (9)) &&
		(unitValues[3136+unit] * 10 >= unitValues[11424+unit] * 7))
		return 0;
	int party = getUnitParty(unit)-1;
	int allyUnit = -1, dist = 2048;
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	for (int u = 223; u >= 0; u--)
	{
		if (unitValues[0+u] == 0)
			continue;
		if (getUnitParty(u) != party+1)
			continue;
		if (Data[43833+unitValues[0+u]] == 0)
			continue;
		int dx = posX - unitValues[224+u], dy = posY - unitValues[448+u];
		int dist2 = dx * dx + dy * dy;
		// <= keeps the last match in the downward loop, so among equally near allies the lowest
		// index wins.
		if (dist2 <= dist)
		{
			dist = dist2;
			allyUnit = u;
		}
	}
	if (allyUnit < 0)
		return 0;
	if (unitIsMovePossible(unit) == 0)
		return 0;
	int dist2 = Data[43833+unitValues[0+allyUnit]];
	// The ally's Data value is compared with the squared distance.
	if (dist <= dist2)
		return 0; // already in valid distance
	int dest = kiComputeMove(unit, GetIndexOf(unitValues[224+allyUnit], unitValues[448+allyUnit]), Data[43833+unitValues[0+allyUnit]], -1, false, true);
	if (dest < 0)
		return 0; // cant reach
	if (dest == GetIndexOf(unitValues[224+unit], unitValues[448+unit]))
		return 0; // cant reach
	int action = 1 | (dest << 8);
	return action;
}

public int kiActionAimTarget(int unit, int action)
{
	int actionId = (action >> 8) & 255;
	// Ids beyond the table use its last entry.
	if (actionId >= KIAction.Actions.length)
		return KIAction.Actions[KIAction.Actions.length - 1].aimTarget(this, unit, action);
	return KIAction.Actions[actionId].aimTarget(this, unit, action);
}

public boolean isFreeField(int field)
{
	if ((mapValues[3072+field] & 15) != 1)
		return false;
	if ((mapValues[2048+field] & 2) == 0)
		return false;
	if (mapValues[4096+field] < 0)
		return false;
	if (getWorkerForField(field) >= 0)
		return false;
	return true;
}

public int kiTestMakeGold(int unit)
{
	int party = getUnitParty(unit)-1;
	int bestGoldI = -1, bestDist = 0x7FFFFFF;
	byte posX = unitValues[224+unit], posY = unitValues[448+unit];
	int posI = GetIndexOf(posX, posY);
	byte destX = unitValues[13888+unit], destY = unitValues[14112+unit];
	// (0,0) is read as "no stored destination", so field (0,0) is never reused from here.
	if ((destX != 0) || (destY != 0))
	{
		int to = GetIndexOf(destX, destY);
		if (getWorkerForField(to) == unit) // already got move order
			return to;
	}
	// Walks a 32-column grid and skips columns at or beyond mapWidth.
	for (int field = 32 * mapHeight - 1; field >= 0; field--)
	{
		int x = GetXOf(field);
		if (x >= mapWidth)
			continue;
		if (!isFreeField(field))
			continue;
		int y = GetYOf(field);
		// field must be reachable from the unit's position
		int points = -1;
		// The search starts from the field and looks for the unit's position. It overwrites
		// actions and actionIndices on every field.
		computeActionTypeMovePossible(field, 34051, party+1);
		for (int i = actions - 1; i >= 0; i--)
			if (actionIndices[i] == posI)
				points = actionPoints[i];
		if (points < 0)
			continue;
		int anotherUnit;
		for (anotherUnit = 224 - 1; anotherUnit >= 0; anotherUnit--)
		{
			int type = unitValues[0+anotherUnit];
			if (type == 0)
				continue;
			if (!IsUnitTypeWorker(type))
				continue;
			if (anotherUnit == unit)
				continue;
			// another worker already stands on this field
			if ((unitValues[224+anotherUnit] == x) && (unitValues[448+anotherUnit] == y))
				break;
			if ((unitValues[13888+anotherUnit] == x) &&
				(unitValues[14112+anotherUnit] == y))
			{
				int pos2 = GetIndexOf(unitValues[224+anotherUnit], unitValues[448+anotherUnit]);
				int points2 = -1;
				for (int i = actions - 1; i >= 0; i--)
					if (actionIndices[i] == pos2)
						points2 = actionPoints[i];
				// another worker heading here keeps the field if its points are lower
				if ((points2 > 0) && (points > points2))
					break;
			}
		}
		if (anotherUnit >= 0)
			continue;
		// minimize distance
		int dx = x - posX, dy = y - posY;
		int dist = dx * dx + dy * dy;
		// Ties keep the later, lower-indexed field.
		if (dist > bestDist)
			continue;
		bestDist = dist;
		bestGoldI = field;
	}
	return bestGoldI;
}

public int kiActionMakeGold(int unit, int dest)
{
	int x = GetXOf(dest), y = GetYOf(dest);
	// The destination is stored before any check, so it is kept even when 0 is returned.
	unitValues[13888+unit] = (byte) x;
	unitValues[14112+unit] = (byte) y;
	// already got gold point
	if (dest == GetIndexOf(unitValues[224+unit], unitValues[448+unit]))
	{
		// update task list
		for (int i = tasks.length - 1; i >= 0; i--)
		{
			if (tasks[i].type != 9)
				continue;
			tasks[i].killUnit(unit);
			kiAddTask(dest);
			unitValues[12096+unit] = 0;
			break;
		}
		return 0;
	}
	if (unitIsMovePossible(unit) == 0)
		return 0;
	// Only the low 16 bits are kept as the field index.
	dest &= 65535;
	int dest2 = kiComputeMove(unit, dest, 0, -1, false, true);
	if (dest2 == GetIndexOf(unitValues[224+unit], unitValues[448+unit]))
		return 0;
	if (dest2 < 0)
		return 0; // cant reach
	int action = 1 | (dest2 << 8);
	if (dest == dest2)
		action |= 1023 << 20;
	return action;
}

}
