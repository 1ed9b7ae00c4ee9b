/*
 * Models one enemy. spawn picks a category (state), a start slot or side (kind) and a size row
 * (variant) from the level. draw renders the matching sprite crop, or the explosion frames once
 * exploding is set. overlapsView and resizeWhenInside test the enemy's box against the view and
 * against a square. drawTrail and drawMissile are four-point animations that advance one tick per
 * call. They share the trail coordinate fields and frameTick, so running both on one enemy mixes
 * their progress. All instances share one static canvas and the static size and path tables.
 */
import javax.microedition.lcdui.Graphics;

public class Enemy {
    boolean moving = false;
    /**
     * Explosion frame index: 0..3 draw frames, and 4 or more draws nothing; spawn does not reset
     * it.
     */
    byte animPhase = 0;
    /**
     * Stage of drawTrail: 0..3 are visible and 4 means finished; a new run begins only when this
     * and frameTick are both 0.
     */
    byte trailStage = 0;
    /**
     * Calls spent in the current stage, shared by drawTrail and drawMissile; every stage change
     * sets it back to 0.
     */
    byte frameTick = 0;
    /**
     * Stage of drawMissile: 0..3 are visible and 4 means finished.
     */
    byte animStage = 0;
    /**
     * Index into missilePaths, rolled when a missile run starts.
     */
    byte animVariant = 0;
    /**
     * Roll from spawn. For states 0..2 it is 0..9: under 5 means a start at posY -128 with variant
     * 2 or 7, otherwise posY 256 with variant 4. For states 3 and 4 it is 0 or 1, choosing the
     * left or right start.
     */
    byte kind;
    /**
     * Enemy category. States 0..2 use spriteSizes and enemyImages slots state*5 to state*5+4;
     * state 3 uses shipSizes and enemyImages[15]; state 4 uses emplacementSizes and
     * enemyImages[16].
     */
    byte state;
    /**
     * Row of the size table for the current state and the crop draw uses: 0..7 for states 0..2,
     * 0..2 for states 3 and 4.
     */
    byte variant;
    /**
     * Width and height per variant for states 0..2; rows 0-2, 3-5 and 6-7 repeat the same sizes,
     * matching the crop sizes in draw.
     */
    static byte[][] spriteSizes = new byte[][]{{47, 24}, {37, 19}, {27, 14}, {47, 24}, {37, 19}, {27, 14}, {47, 24}, {37, 19}};
    static byte[][] emplacementSizes = new byte[][]{{23, 19}, {19, 15}, {14, 10}};
    static byte[][] shipSizes = new byte[][]{{52, 21}, {36, 14}, {28, 12}};
    /**
     * Five paths of four {x, y} points for drawMissile; every path ends at (55, 51).
     */
    static byte[][][] missilePaths = new byte[][][]{{{5, 8}, {16, 29}, {32, 48}, {55, 51}}, {{21, 8}, {27, 27}, {39, 39}, {55, 51}}, {{56, 8}, {48, 24}, {62, 35}, {55, 51}}, {{88, 8}, {75, 20}, {64, 34}, {55, 51}}, {{112, 12}, {100, 27}, {82, 44}, {55, 51}}};
    int posX;
    int posY;
    int trailStartX;
    int trailMidX1;
    int trailMidX2;
    int trailEndX;
    int trailStartY;
    int trailMidY1;
    int trailMidY2;
    int trailEndY;
    /**
     * Start x by kind % 5 for states 0..2. -128 and 256 lie outside the 128-wide rectangle
     * overlapsView passes, and states 3 and 4 reuse these two values as their left and right
     * starts.
     */
    static int[] offsets = new int[]{-128, -96, 64, 224, 256};
    boolean firingMissile;
    boolean marked;
    /**
     * Scratch for spawn's rolls; being static, every enemy overwrites the same value.
     */
    static int randomValue = 0;
    boolean targeted;
    boolean shooting;
    boolean exploding;

    /**
     * Assigned by every constructor call, so all enemies use the canvas passed most recently.
     */
    static GameCanvas canvas = null;

    public
    Enemy(GameCanvas canvas) {
        exploding = false;
        this.targeted = false;

        this.shooting = false;
        this.firingMissile = false;
        this.marked = false;
        this.animPhase = 0;
        this.trailStage = 0;
        this.frameTick = 0;
        this.animStage = 0;
        this.animVariant = 0;

        Enemy.canvas = canvas;
    }

    /**
     * Steps through explodeImage frames at source x 0, 24, 48 and 74. Each phase keeps redrawing
     * its frame while under 100 ms have passed since canvas.lastHitMarkTime, then draws the next
     * frame and advances. Nothing here updates lastHitMarkTime, so past that point one phase
     * passes per call. Phase 3 ends by drawing nothing and moving to 4.
     */
    public void drawExplosion(Graphics g) {
        switch (animPhase) {
            case 0:
                if (canvas.currentTime() - canvas.lastHitMarkTime < 100) {
                    canvas.drawClippedImage(g, posX, posY, canvas.explodeImage, 0, 0, 24, 24);
                } else {
                    canvas.drawClippedImage(g, posX, posY, canvas.explodeImage, 24, 0, 24, 24);
                    animPhase++;
                }
                break;
            case 1:
                if (canvas.currentTime() - canvas.lastHitMarkTime < 100) {
                    canvas.drawClippedImage(g, posX, posY, canvas.explodeImage, 24, 0, 24, 24);
                } else {
                    canvas.drawClippedImage(g, posX, posY, canvas.explodeImage, 48, 0, 26, 24);
                    animPhase++;
                }
                break;
            case 2:
                if (canvas.currentTime() - canvas.lastHitMarkTime < 100) {
                    canvas.drawClippedImage(g, posX, posY, canvas.explodeImage, 48, 0, 26, 24);
                } else {
                    canvas.drawClippedImage(g, posX, posY, canvas.explodeImage, 74, 0, 22, 24);
                    animPhase++;
                }
                break;
            case 3:
                if (canvas.currentTime() - canvas.lastHitMarkTime < 100) {
                    canvas.drawClippedImage(g, posX, posY, canvas.explodeImage, 74, 0, 22, 24);
                } else {
                    animPhase++;
                }
                break;
        }
    }

    /**
     * Always reports false.
     */
    public boolean isExpired() {
        return false;
    }

    /**
     * Passes the enemy box, sized from the table for its state, together with the fixed rectangle
     * 0, 0, 128, 74 to canvas.rectsOverlap; a state above 4 returns false without that call.
     */
    public boolean overlapsView() {
        boolean overlaps = false;

        switch (state) {
            case 0:
            case 1:
            case 2:
                overlaps = canvas.rectsOverlap(posX, posY, spriteSizes[variant][0], spriteSizes[variant][1], 0, 0, 128, 74);
                break;
            case 3:
                overlaps = canvas.rectsOverlap(posX, posY, shipSizes[variant][0], shipSizes[variant][1], 0, 0, 128, 74);
                break;
            case 4:
                overlaps = canvas.rectsOverlap(posX, posY, emplacementSizes[variant][0], emplacementSizes[variant][1], 0, 0, 128, 74);
                break;
        }

        return overlaps;
    }

    /**
     * Clears the movement and combat flags and rolls a new state, position and variant; animPhase,
     * trailStage, animStage, frameTick and marked keep their values. A level outside 1..8 leaves
     * state unchanged, and the positioning below then uses that old state.
     */
    public void spawn(byte level) {
        moving = false;
        exploding = false;
        targeted = false;
        shooting = false;
        firingMissile = false;

        // Level to state: 1, 2 and 5 are fixed, 3 picks 0 or 2 from a two-way roll, 4 maps rolls
        // 0, 1, 2 to states 2, 3, 4, 6 picks 1 or 2, and 7 and 8 map rolls 0-2 to 1, 3 to 3 and 4
        // to 4.
        switch (level) {
            case 1:
                state = 0;
                break;
            case 2:
                state = 0;
                break;
            case 3:
                randomValue = canvas.randomInt(2);

                if (randomValue == 0) {
                    state = 0;
                } else {
                    state = 2;
                }
                break;
            case 4:
                randomValue = canvas.randomInt(3);

                if (randomValue == 0) {
                    state = 2;
                } else if (randomValue == 1) {
                    state = 3;
                } else if (randomValue == 2) {
                    state = 4;
                }
                break;
            case 5:
                state = 2;
                break;
            case 6:
                randomValue = canvas.randomInt(2);

                if (randomValue == 0) {
                    state = 1;
                } else {
                    state = 2;
                }
                break;
            case 7:
            case 8:
                randomValue = canvas.randomInt(5);

                if ((randomValue == 0) || (randomValue == 1) || (randomValue == 2)) {
                    state = 1;
                } else if (randomValue == 3) {
                    state = 3;
                } else if (randomValue == 4) {
                    state = 4;
                }
                break;
        }

        // Example: kind 7 gives variant 4, posY 256 and posX offsets[2] = 64; kind 3 gives variant
        // 2 or 7, posY -128 and posX offsets[3] = 224.
        if (state < 3) {
            kind = (byte) canvas.randomInt(10);

            if (kind < 5) {
                if (canvas.randomInt(2) == 0) {
                    variant = 2;
                } else {
                    variant = 7;
                }
                posY = -128;
            } else {
                variant = 4;
                posY = 256;
            }

            posX = offsets[kind % 5];
        } else if (state == 3) {
            kind = (byte) canvas.randomInt(2);

            if (kind == 0) {
                posX = -128;
            } else {
                posX = 256;
            }

            // posY is groundY plus a roll, and the variant depends on that result: 2 when posY is
            // 50 or less, otherwise 1.
            posY = canvas.randomInt(22) + canvas.groundY;

            if (posY <= 50) {
                variant = 2;
            } else {
                variant = 1;
            }
        } else {
            kind = (byte) canvas.randomInt(2);

            if (kind == 0) {
                posX = -128;
            } else {
                posX = 256;
            }

            // Same rule as for state 3, with a 21-wide roll instead of 22.
            posY = canvas.randomInt(21) + canvas.groundY;

            if (posY <= 50) {
                variant = 2;
            } else {
                variant = 1;
            }
        }
    }

    /**
     * A run starts only when animStage and frameTick are both 0, copying a random path's four
     * points into the trail fields. Stages 0..2 each draw their point for 14 calls, then on the
     * 15th draw the next point's larger crop and advance. Stage 3 holds the end crop for 20 calls
     * and then moves to 4, where nothing is drawn, so a whole run takes 3*15 + 21 = 66 calls.
     */
    public void drawMissile(Graphics g) {
        if ((animStage == 0) && (frameTick == 0)) {
            animVariant = (byte) canvas.randomInt(5);

            trailStartX = missilePaths[animVariant][0][0];
            trailStartY = missilePaths[animVariant][0][1];
            trailMidX1 = missilePaths[animVariant][1][0];
            trailMidY1 = missilePaths[animVariant][1][1];
            trailMidX2 = missilePaths[animVariant][2][0];
            trailMidY2 = missilePaths[animVariant][2][1];
            trailEndX = missilePaths[animVariant][3][0];
            trailEndY = missilePaths[animVariant][3][1];
        }

        switch (animStage) {
            case 0:
                if (frameTick < 14) {
                    canvas.drawClippedImage(g, trailStartX, trailStartY, canvas.enemyBImage, 83, 3, 15, 15);
                    frameTick++;
                } else {
                    canvas.drawClippedImage(g, trailMidX1, trailMidY1, canvas.enemyBImage, 42, 2, 16, 16);
                    frameTick = 0;
                    animStage++;
                }
                break;
            case 1:
                if (frameTick < 14) {
                    canvas.drawClippedImage(g, trailMidX1, trailMidY1, canvas.enemyBImage, 42, 2, 16, 16);
                    frameTick++;
                } else {
                    canvas.drawClippedImage(g, trailMidX2, trailMidY2, canvas.enemyBImage, 22, 1, 18, 18);
                    frameTick = 0;
                    animStage++;
                }
                break;
            case 2:
                if (frameTick < 14) {
                    canvas.drawClippedImage(g, trailMidX2, trailMidY2, canvas.enemyBImage, 22, 1, 18, 18);
                    frameTick++;
                } else {
                    canvas.drawClippedImage(g, trailEndX, trailEndY, canvas.enemyBImage, 0, 0, 20, 20);
                    frameTick = 0;
                    animStage++;
                }
                break;
            case 3:
                if (frameTick < 20) {
                    canvas.drawClippedImage(g, trailEndX, trailEndY, canvas.enemyBImage, 0, 0, 18, 18);
                    frameTick++;
                } else {
                    frameTick = 0;
                    animStage++;
                }
                break;
        }
    }

    /**
     * For states 0..2 the image slot is a base chosen by variant plus state*5. For example, state
     * 2 variant 4 crops enemyImages[12] at (48, 3) with size 37×19, matching spriteSizes[4].
     * Variants 2, 6 and 7 draw a whole image with anchor 0, which MIDP treats as top-left.
     */
    public void draw(Graphics g) {
        if (!exploding) {
            switch (state) {
                case 0:
                case 1:
                case 2:
                    switch (variant) {
                        case 0:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[(0 + (state * 5))], 0, 0, 47, 24);
                            break;
                        case 1:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[(0 + (state * 5))], 48, 3, 37, 19);
                            break;
                        case 2:
                            g.drawImage(canvas.enemyImages[(1 + (state * 5))], posX, posY, 0);
                            break;
                        case 3:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[(2 + (state * 5))], 0, 0, 47, 24);
                            break;
                        case 4:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[(2 + (state * 5))], 48, 3, 37, 19);
                            break;
                        case 5:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[(2 + (state * 5))], 86, 5, 27, 14);
                            break;
                        case 6:
                            g.drawImage(canvas.enemyImages[(3 + (state * 5))], posX, posY, 0);
                            break;
                        case 7:
                            g.drawImage(canvas.enemyImages[(4 + (state * 5))], posX, posY, 0);
                            break;
                    }
                    break;
                case 3:
                    switch (variant) {
                        case 0:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[15], 0, 0, 52, 21);
                            break;
                        case 1:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[15], 53, 4, 35, 14);
                            break;
                        case 2:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[15], 90, 6, 26, 11);
                            break;
                    }
                    break;
                case 4:
                    switch (variant) {
                        case 0:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[16], 0, 0, 23, 19);
                            break;
                        case 1:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[16], 24, 2, 19, 15);
                            break;
                        case 2:
                            canvas.drawClippedImage(g, posX, posY, canvas.enemyImages[16], 44, 4, 14, 10);
                            break;
                    }
                    break;
            }
        } else {
            // While exploding is set, only explosion frames are drawn, at posX, posY.
            drawExplosion(g);
        }
    }

    /**
     * Smoke trail from the sprite centre to the fixed point (60, 65), computed only when
     * trailStage and frameTick are both 0. Each stage draws for 7 calls and on the 8th moves on,
     * so a full run takes 32 calls and the last of them draws nothing.
     */
    public void drawTrail(Graphics g) {
        if ((trailStage == 0) && (frameTick == 0)) {
            // The centre is computed from spriteSizes whatever the state is.
            trailStartX = posX + (spriteSizes[variant][0] / 2);
            trailStartY = posY + (spriteSizes[variant][1] / 2);
            trailEndX = 60;
            trailEndY = 65;

            // Both branches put the midpoints at one and two thirds of the way, differing only in
            // the direction integer division truncates. Example: posX 64, posY 256, variant 4
            // (37×19) gives start (82, 265). Since 82 > 64, midX1 = 82 - 22/3 = 75, midX2 = 82 -
            // 44/3 = 68, midY1 = -200/3 + 265 = 199 and midY2 = 265 - 400/3 = 132.
            if (trailStartX <= 64) {
                trailMidX1 = ((trailEndX - trailStartX) / 3) + trailStartX;
                trailMidY1 = ((trailEndY - trailStartY) / 3) + trailStartY;
                trailMidX2 = trailStartX + ((2 * (trailEndX - trailStartX)) / 3);
                trailMidY2 = trailStartY + ((2 * (trailEndY - trailStartY)) / 3);
            } else {
                trailMidX1 = trailStartX - ((trailStartX - trailEndX) / 3);
                trailMidY1 = ((trailEndY - trailStartY) / 3) + trailStartY;
                trailMidX2 = trailStartX - ((2 * (trailStartX - trailEndX)) / 3);
                trailMidY2 = trailStartY + ((2 * (trailEndY - trailStartY)) / 3);
            }
        }

        switch (trailStage) {
            case 0:
                if (frameTick < 7) {
                    canvas.drawClippedImage(g, trailStartX, trailStartY, canvas.smokeImage, 24, 3, 3, 3);
                    frameTick++;
                } else {
                    canvas.drawClippedImage(g, trailMidX1, trailMidY1, canvas.smokeImage, 18, 2, 5, 5);
                    frameTick = 0;
                    trailStage++;
                }
                break;
            case 1:
                if (frameTick < 7) {
                    canvas.drawClippedImage(g, trailMidX1, trailMidY1, canvas.smokeImage, 18, 2, 5, 5);
                    frameTick++;
                } else {
                    canvas.drawClippedImage(g, trailMidX2, trailMidY2, canvas.smokeImage, 10, 1, 7, 7);
                    frameTick = 0;
                    trailStage++;
                }
                break;
            case 2:
                if (frameTick < 7) {
                    canvas.drawClippedImage(g, trailMidX2, trailMidY2, canvas.smokeImage, 10, 1, 7, 7);
                    frameTick++;
                } else {
                    canvas.drawClippedImage(g, trailEndX, trailEndY, canvas.smokeImage, 0, 0, 9, 9);
                    frameTick = 0;
                    trailStage++;
                }
                break;
            case 3:
                if (frameTick < 7) {
                    canvas.drawClippedImage(g, trailEndX, trailEndY, canvas.smokeImage, 0, 0, 9, 9);
                    frameTick++;
                } else {
                    frameTick = 0;
                    trailStage++;
                }
                break;
        }
    }

    /**
     * Acts for states 0..2 only. If the sprite box strictly overlaps the square at (x, y) with
     * side size, kind under 5 changes variant 2 (27×14) to 1 (37×19) or 7 (37×19) to 6 (47×24).
     * Kind 5 or more sets variant 5 (27×14). Calling it again leaves the result unchanged.
     */
    public void resizeWhenInside(int x, int y, int size) {
        switch (state) {
            case 0:
            case 1:
            case 2:
                if (((posX + spriteSizes[variant][0]) > x) && (posX < (x + size)) && ((posY + spriteSizes[variant][1]) > y) && (posY < (y + size))) {
                    if (kind < 5) {
                        if (variant == 2) {
                            variant = 1;
                        } else if (variant == 7) {
                            variant = 6;
                        }
                    } else {
                        variant = 5;
                    }
                }
                break;
        }
    }
}
