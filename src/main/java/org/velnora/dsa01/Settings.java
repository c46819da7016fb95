/*
 * Constants shared by implementing classes: table counts, offsets of sections in the flat
 * Game.Data array, animation indices, flag bits and level value indices. A per-type value is read
 * as Game.Data[offset + type], as Operation does with DATA_UNIT_COSTS. Single unit sections lie
 * 129 apart, and each map-dependent unit section spans 1032, which is DATANUM_MAP_TYPES times 129.
 */
package org.velnora.dsa01;

public interface Settings {
    int DATANUM_UNITS2= 128;
    int DATANUM_UNITS = 128;
    int DATANUM_MAP_TYPES= 8;
    int DATANUM_MAP_ANIMATIONS= 48;
    int DATANUM_PROJECTILES= 12;
    int DATANUM_EXTRAS=32;
    int DATANUM_MAGICS=13;
    int DATANUM_WEAPONS=48;
    int DATANUM_ARMOURS=32;
    int DATANUM_CLASSES=3;

    /**
     * Values stored per unit in the DATA_UNIT_CLASS section; there are DATANUM_CLASSES of them.
     */
    int CLASS_NE	=0;
    int CLASS_SG	=1;
    int CLASS_GE	=2;

    /**
     * Each action block is 4 * ANIM_NUM = 32 index units wide, holding left at +0, up at +8, right
     * at +16 and down at +24. For example, ANIM_MOVE_DOWN = 64 + 24 = 88. The unconscious block
     * (192) comes before the hit block (224).
     */
    int ANIM_NUM		=8;
    int ANIM_LOOK_LEFT  =0;
    int ANIM_STAND_LEFT =4*ANIM_NUM;
    int ANIM_MOVE_LEFT  =8*ANIM_NUM;
    int ANIM_ATTACK_LEFT=12*ANIM_NUM;
    int ANIM_PARADE_LEFT=16*ANIM_NUM;
    int ANIM_WORK_LEFT  =20*ANIM_NUM;
    int ANIM_HIT_LEFT   =28*ANIM_NUM;
    int ANIM_UNCONSCIOUS_LEFT	=24*ANIM_NUM;

    int ANIM_LOOK_RIGHT 	=   2*ANIM_NUM + ANIM_LOOK_LEFT;
    int ANIM_STAND_RIGHT	=   2*ANIM_NUM + ANIM_STAND_LEFT;
    int ANIM_MOVE_RIGHT 	=   2*ANIM_NUM + ANIM_MOVE_LEFT;
    int ANIM_ATTACK_RIGHT	=   2*ANIM_NUM + ANIM_ATTACK_LEFT;
    int ANIM_PARADE_RIGHT	=   2*ANIM_NUM + ANIM_PARADE_LEFT;
    int ANIM_WORK_RIGHT     =   2*ANIM_NUM + ANIM_WORK_LEFT;
    int ANIM_HIT_RIGHT      =   2*ANIM_NUM + ANIM_HIT_LEFT;
    int ANIM_UNCONSCIOUS_RIGHT=  2*ANIM_NUM + ANIM_UNCONSCIOUS_LEFT;

    int ANIM_LOOK_UP	=       ANIM_NUM + ANIM_LOOK_LEFT;
    int ANIM_STAND_UP	=       ANIM_NUM + ANIM_STAND_LEFT;
    int ANIM_MOVE_UP	=       ANIM_NUM + ANIM_MOVE_LEFT;
    int ANIM_ATTACK_UP	=       ANIM_NUM + ANIM_ATTACK_LEFT;
    int ANIM_PARADE_UP      =   ANIM_NUM + ANIM_PARADE_LEFT;
    int ANIM_WORK_UP        =   ANIM_NUM + ANIM_WORK_LEFT;
    int ANIM_HIT_UP         =   ANIM_NUM + ANIM_HIT_LEFT;
    int ANIM_UNCONSCIOUS_UP	=   ANIM_NUM + ANIM_UNCONSCIOUS_LEFT;

    int ANIM_LOOK_DOWN  =       3*ANIM_NUM + ANIM_LOOK_LEFT;
    int ANIM_STAND_DOWN =       3*ANIM_NUM + ANIM_STAND_LEFT;
    int ANIM_MOVE_DOWN  =       3*ANIM_NUM + ANIM_MOVE_LEFT;
    int ANIM_ATTACK_DOWN=       3*ANIM_NUM + ANIM_ATTACK_LEFT;
    int ANIM_PARADE_DOWN=       3*ANIM_NUM + ANIM_PARADE_LEFT;
    int ANIM_WORK_DOWN  =       3*ANIM_NUM + ANIM_WORK_LEFT;
    int ANIM_HIT_DOWN   =       3*ANIM_NUM + ANIM_HIT_LEFT;
    int ANIM_UNCONSCIOUS_DOWN=  3*ANIM_NUM + ANIM_UNCONSCIOUS_LEFT;
    /**
     * End of the hit block, the last one: 224 + 32 = 256.
     */
    int ANIM_MAX		=32*ANIM_NUM;

    /**
     * Header positions of the table counts; they do not follow the order of the DATANUM list
     * above.
     */
    int DATA_DATANUM_UNITS2= 1;
    int DATA_DATANUM_UNITS= 0;
    int DATA_DATANUM_MAP_TYPES= 4;
    int DATA_DATANUM_MAP_ANIMATIONS= 3;
    int DATA_DATANUM_PROJECTILES= 5;
    int DATA_DATANUM_EXTRAS = 9;
    int DATA_DATANUM_MAGICS=6;
    int DATA_DATANUM_WEAPONS=7;
    int DATA_DATANUM_ARMOURS=8;
    int DATA_DATANUM_CLASSES=2;

    /**
     * Unit sections are listed out of address order, so this file's order does not show the
     * layout; DATA_UNIT_SPRITE, at 231, sits lowest.
     */
    int DATA_UNIT_SPRITE=       231;
    int DATA_UNIT_PRODUCER= 40608;
    int DATA_UNIT_ASTRAL= 41898;
    int DATA_UNIT_CLASS=	33255; //CLASS_NE, CLASS_SG or CLASS_GE
    int DATA_UNIT_FOW= 		33384;
    int DATA_UNIT_MOVEMENT= 33642;
    int DATA_UNIT_PARTY=	33513;
    /**
     * The five map-dependent sections lie 1032 apart.
     */
    int DATA_UNIT_MOVEMENT_MAP =33771;
    int DATA_UNIT_ATTACK_MAP =	34803;
    int DATA_UNIT_PARADE_MAP =	35835;
    int DATA_UNIT_ATTACK_ENEMY_MAP =36867;
    int DATA_UNIT_PARADE_ENEMY_MAP =37899;
    int DATA_UNIT_ATTACK_RANGE=  38931;
    int DATA_UNIT_ATTACK_MINRANGE=  39060;
    int DATA_UNIT_ATTACKS_NUM=  39189;

    int DATA_UNIT_ATTACKS=  39318;
    int DATA_UNIT_PARADES=  39447;
    int DATA_UNIT_PRODUCTIONS=  39576;
    int DATA_UNIT_ATTACK=  39705;
    int DATA_UNIT_STOP_SIGHT=   41253;

    int DATA_UNIT_PROJECTILE=   41382;
    int DATA_UNIT_SOUND= 41511;
    int DATA_UNIT_LIFETIME=	41769;
    int DATA_UNIT_BODY=			41640;
    int DATA_UNIT_COSTS= 		40737;

    int DATA_UNIT_DAMAGE= 40221;
    int DATA_UNIT_DAMAGE_RND= 40350;
    int DATA_UNIT_PARADE=       40092;

    int DATA_UNIT_ENERGY=        40479;
    int DATA_UNIT_ARMOUR=		40866;
    int DATA_UNIT_MOVE_ATTACK=	40995;

    int DATA_UNIT_MOVE_MASK=	41124;
    int DATA_UNIT_MAGIC=	42027;
    int DATA_UNIT_VALUE_FF= 42285;
    int DATA_UNIT_VALUE_KL=		42156;
    int DATA_UNIT_VALUE_IN=		42543;

    int DATA_UNIT_VALUE_KO= 42414;
    int DATA_UNIT_VALUE_MU=		42930;
    int DATA_UNIT_VALUE_CH=		42672;
    int DATA_UNIT_VALUE_GE=		42801;
    int DATA_UNIT_VALUE_KK=		43059;
    int DATA_UNIT_VALUE_MR=		43188;
    int DATA_UNIT_VALUE_WS=		43317;
    int DATA_UNIT_VALUE_ZFP=	43446;
    int DATA_UNIT_MUNITION_STONE=43575;
    int DATA_UNIT_MUNITION_ARROW=43704;
    int DATA_UNIT_REGENERATION_RANGE=43833;
    int DATA_UNIT_EDITOR=	43962;

    /**
     * Map sections lie 48 apart, one entry per DATANUM_MAP_ANIMATIONS: 31, 79, 127, 175.
     */
    int DATA_MAP_FLAGS=			127;
    int DATA_MAP_TYPE=			79;
    int DATA_MAP_ANIMATION=		31;
    int DATA_MAP_REGENERATION=	175;

    int DATA_PROJECTILE_SPRITE=	44091;

    int DATA_EXTRAS_GOLD=		45228;
    int DATA_EXTRAS_GOLD_RND=	45260;
    int DATA_EXTRAS_AE=				45356;
    int DATA_EXTRAS_AE_RND=	45388;
    int DATA_EXTRAS_LE=			45292;
    int DATA_EXTRAS_LE_RND=		45324;
    int DATA_EXTRAS_WEIGHT	=		45420;
    int DATA_EXTRAS_EDITOR=		45452;
    /**
     * Magic sections lie 13 apart (DATANUM_MAGICS), weapon sections 48 apart (DATANUM_WEAPONS),
     * armour and extras sections 32 apart.
     */
    int DATA_MAGIC_RANGE=			44475;
    int DATA_MAGIC_COSTS=			44488;
    int DATA_MAGIC_PROJECTILE=		44501;
    int DATA_MAGIC_MASK = 44514;
    int DATA_MAGIC_SOUND = 44527;

    int DATA_WEAPON_TP=			 44540;
    int DATA_WEAPON_TP_RND=		 44588;
    int DATA_WEAPON_TP_KK=		 44636;
    int DATA_WEAPON_TP_STEP=		 44684;
    int DATA_WEAPON_DAMAGE=		 44732;
    int DATA_WEAPON_WEIGHT=		 44780;
    int DATA_WEAPON_PA = 		44876;
    int DATA_WEAPON_AT=			44828;
    int DATA_WEAPON_MIN_KK=		44972;
    int DATA_WEAPON_TYPE=		44924;
    int DATA_WEAPON_EDITOR=		45020;

    int DATA_ARMOUR_RS=			45068;
    int DATA_ARMOUR_BE=			45100;
    int DATA_ARMOUR_WEIGHT=		45132;
    int DATA_ARMOUR_MASK=		45164;
    int DATA_ARMOUR_EDITOR=		45196;

    /**
     * The last extras section plus DATANUM_EXTRAS: 45452 + 32.
     */
    int DATA_END=                    45484;


    /**
     * The two flag groups reuse values, 16 and 128 each appearing twice, so a pair sharing a value
     * cannot be told apart within one mask.
     */
    int DATA_FLAG_NO_ATTACK_AFTER_MOVE	 	=1;
    int DATA_FLAG_NO_MOVE_AFTER_ATTACK	=2;
    int DATA_FLAG_ENEMY_MOVE_PERMITTED	=4;
    int DATA_FLAG_PARADE_BY_RS=16;
    int DATA_FLAG_REATTACK=	32;


    int DATA_FLAG_NO_WAYLINE		=16;
    int DATA_FLAG_ON_WALL			=64;
    int DATA_FLAG_DISAPPEAR_WHEN_PASSED	= 8;
    int DATA_FLAG_STOP_AFTER_PRODUCTION = 128;
    int DATA_FLAG_NO_COASTLINE=		128;


    int DATA_LEVEL_DIFFICULTY = 23;

    int DATA_LEVEL_ATTACK		    =10;
    int DATA_LEVEL_ATTACK_FAR		=12;
    int DATA_LEVEL_BLIND_SHOT_MALUS	=15;
    int DATA_LEVEL_GOLD             =14;
    int DATA_LEVEL_HIGHER_POSITION_BONUS=16;
    int DATA_LEVEL_WEAPON_TP		=17;
    int DATA_LEVEL_PA 				=18;
    int DATA_LEVEL_AT			    =19;
    int DATA_LEVEL_LE   			=20;
    int DATA_LEVEL_AE   			=21;
    int DATA_LEVEL_ZFP   			=22;
    int DATA_LEVEL_POINTS   		=27;

    /**
     * Eight entries before the unit sprites, i.e. 223, which is also the end of the map
     * regeneration section (175 + 48).
     */
    int DATA_CURSOR_ANIMATION =    DATA_UNIT_SPRITE-8;
}
