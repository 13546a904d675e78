/**
 * One moving thing of a stage: a monster from the spawn table, a shot of the player or of a
 * monster, a dropped item or an effect. Positions are in screen pixels, top-left.
 */
public final class Projectile {
    int index;
    /** Monster type, the row of monsterStats. */
    byte monsterId;
    /** Spawn column and row in 8-px cells; row 40 is the top of the first screen. */
    byte targetX;
    short targetY;
    int startX;
    int startY;
    byte bounceCount;
    int variant;
    int pixelX;
    int pixelY;
    /** Stands on screen from the start of the stage. */
    boolean deferred;
    int stepSize;
    int radius;
    /** Index into the stage's monster list and spriteFrames. */
    byte stageIndex;
    int width;
    int height;
    /** Effect type ids from monsterStats, and their indexes into effectImages. */
    byte flags;
    byte effectKind;
    byte trail;
    byte fadeTimer;
    byte effectIndex;
    byte trailIndex;
    int hp;
    int maxHp;
    /** Shot type id from monsterStats, and its index into bulletFrames. */
    byte shootType;
    byte shootIndex;
    /** Frames between two shots of a type 1 monster. */
    byte randomOffset;
    /** 0 waiting, 1 active (a shot: flying), 2 hit or gone. */
    int status;
    int timer;
    /** Shot type id, item kind or effect type. */
    int kind;
    int power;
    int phase;
    int velocityX;
    int velocityY;
    int posX;
    int posY;
    int direction;
}
