package quavivia;

import com.nokia.mid.ui.FullCanvas;
import de.telbelix.neutron.client.NeutronListener;
import java.util.Enumeration;
import java.util.Vector;

public class QuaviviaScreen extends FullCanvas implements NeutronListener, Runnable {

    private byte currentStatus = 0;
    private byte lastStatus = 0;

    private byte option_Difficulty = 2;

    // grafik und bild std
    public ResourceManager manager;

    private static int height;

    private String error;
    private boolean errorOccured;

    public byte levelOrder;

    // verl. bälle und punkte fürs spiel
    private byte initialLives;
    private byte lives;
    public int score;

    // hilfswerte für ext. life erreicht.
    private int extraLifeStep;
    private int extraLifeNextStep;

    // anzeige des Popup-wertes ein bzw. aus
    public boolean showPopup;
    // wert der auf dem Popup angezeigt werden soll.
    public Vector popupStringVector;


    // wieviele Steps mit jeder pixeltranslation bei map-move?
    public byte mapStepsLeft;
    // wert der gesetzt wird bei modif.
    public int timeForBlackout;
    public byte timeTilNextShot;
    public int timeForWall;
    public int timeForPopup;
    public int timeForFireball;
    public int timeForLaser;
    public int timeForGlue;
    public int timeForBlockpaint;
    public int timeTilNextExtra;
    public int timeForReverse;
    public byte lastPickup;

    // real-time variablen zum schwindigkeit bestimmen.
    private byte maxBallYDir;
    private byte minBallYDir;

    public QuaviviaBat bat;

    public byte batMovementCounter;

    private int ballsXToBatX[];

    public QuaviviaMap map;

    public UnsynchronizedVector unusedExtrasVector;
    public UnsynchronizedVector usedExtrasVector;
    public UnsynchronizedVector unusedShotsVector;
    public UnsynchronizedVector usedShotsVector;
    public UnsynchronizedVector unusedBallsVector;
    public UnsynchronizedVector usedBallsVector;

    private boolean bgNeedsRepaint;
    private boolean HUDNeedsTopRepaint;
    private boolean HUDpaintOpponentBrickBar;
    private boolean HUDpaintOwnBrickBar;
    private boolean HUDpaintScore;
    private boolean HUDpaintLives;
    int bgYOffset;
    public byte currentLevel;

    /**
     * Runs under status 25 while the pools are built, then returns to whatever status was current
     * before. The pool sizes cap how many objects can exist at once: 10 pickups, 10 shots and 12
     * balls.
     */
    public void initEngine() {
        setStatus((byte) 25);
        bat = new QuaviviaBat(manager.getImage("bats"), 0, 0, 36, 8, 6, 37);

        unusedExtrasVector = new UnsynchronizedVector();
        usedExtrasVector = new UnsynchronizedVector();
        unusedShotsVector = new UnsynchronizedVector();
        usedShotsVector = new UnsynchronizedVector();
        unusedBallsVector = new UnsynchronizedVector();
        usedBallsVector = new UnsynchronizedVector();

        for (int i = 0; i < 10; i++) {
            unusedExtrasVector.addElement(new QuaviviaBrick(manager.getImage("pickups")));
        }

        for (int i = 0; i < 10; i++) {
            unusedShotsVector.addElement(new Sprite(manager.getImage("shot")));
        }

        for (int i = 0; i < 12; i++) {
            unusedBallsVector.addElement(new QuaviviaBall(manager.getImage("balls"), 0, 0, 7, 8, 6, 37));
        }
        setStatus(lastStatus);
    }

    /**
     * Start a new Game
     * @param gameMode GameMode to initialize
     * @param startLevel The level to start with
     * @param levelOrder The level order to use
     */
    public void newGame(byte gameMode, byte startLevel, byte levelOrder) {
        setGameMode(gameMode);
        lives = initialLives;
        score = 0;
        this.levelOrder = levelOrder;
        newLevel(startLevel);
        // The extra-life interval grows with difficulty. At difficulty 2 the first extra life
        // comes at 3000 points, and at difficulty 3 at 4000. Each later one comes a further
        // interval on.
        extraLifeStep = 1000 + (1000 * option_Difficulty);
        extraLifeNextStep = extraLifeStep;

        if (gameMode == 0) {
            // gewählte schwierigkeit speichern
            String[] s = new String[1];
            // Only difficulty 3 is stored as "hard". Every other value, including the default 2,
            // is stored as "easy".
            s[0] = "easy";
            if (option_Difficulty == 3) {
                s[0] = "hard";
            }
            store("Difficulty", s);
        }
    }

    /**
     * Hier wird mithilfe der vars das eigentliche geschehen im Spiel geregel.
     */
    private void doGamePlay() {// falls etwas schlimmes passiert...
        try {
            // While the laser is active this counter climbs by one per tick and stops at 10.
            // Status 28 adds a second increment further down.
            if (timeForLaser > 0 && timeTilNextShot != 10) {
                timeTilNextShot++;
            }
            // This keeps counting down to -1. doBrickCollision only drops a pickup while it is <=
            // 0, then sets it back to 60.
            if (timeTilNextExtra >= 0) {
                timeTilNextExtra--;
            }

            // wenn der wert > 0 ist wird er heruntergezählt bis er = 0 ist
            if (timeForLaser > 0) {
                timeForLaser--;
            } // wenn der wert == 0 gerade erreicht wurde wird es feste gesetzt.
            // und aufs bat angepasst.
            else if (timeForLaser == 0) {
                timeForLaser = -1;
                setBatClippingAccordingToCurrentBatModifier();
            }

            // glue - wenn 0 dann setze auf bat angepasst
            if (timeForGlue > 0) {
                timeForGlue--;
            } else if (timeForGlue == 0) {
                timeForGlue = -1;
                setBatClippingAccordingToCurrentBatModifier();
            }

            // fb
            if (timeForFireball > 0) {
                timeForFireball--;
            } else if (timeForFireball == 0) {
                timeForFireball = -1;
                setBallClippingAccordingToCurrentExtra();
            }

            // duration heruntersetzen
            if (timeForWall > 0) {
                timeForWall--;
            } else if (timeForWall == 0) {
                timeForWall = -1;
                bgNeedsRepaint = true;
            }

            // duration heruntersetzen
            if (timeForBlackout > 0) {
                timeForBlackout--;
            } else if (timeForBlackout == 0) {
                timeForBlackout = -1;
                setBallClippingAccordingToCurrentExtra();
                bgNeedsRepaint = true;
            }

            // duration heruntersetzen
            if (timeForBlockpaint > 0) {
                timeForBlockpaint--;
            } else if (timeForBlockpaint == 0) {
                timeForBlockpaint = -1;
            }

            // einmal duration runter, dann einmal popup.
            if (timeForReverse > 0) {
                timeForReverse--;
            } else if (timeForReverse == 0) {
                // When reverse ends, the field is flipped back and a 50-tick "normal" popup is
                // shown. The game then enters status 27.
                timeForReverse = -1;
                popupStringVector.removeAllElements();
                popupStringVector.addElement(manager.getText("normal"));
                playFieldUpsideDown();
                startPopup(50, true);
                setStatus((byte) 27);
            }

            // in diesem Status folgt das bat dem ball
            if (currentStatus == 28) {
                // In status 28 the bat follows the first ball. It moves only when the ball's next
                // step would leave the bat's span, and it is kept off the edges.
                QuaviviaBall ball = (QuaviviaBall) usedBallsVector.firstElement();
                if (ball != null) {
                    if (ball.getXDirection() > 0) {
                        // wenn bat nicht am rand ist und der ball das bat ziehen muss
                        if (ball.getX() + ball.getWidth() - bat.getWidth() > 0
                                && ball.getX() + ball.getWidth() + ball.getXDirection() > bat.getX() + bat.getWidth()) {
                            bat.setX(ball.getX() + ball.getWidth() - bat.getWidth());
                        }
                    } else {
                        // wenn bat nicht am rand ist und der ball das bat ziehen muss
                        if (ball.getX() + bat.getWidth() < 165
                                && ball.getX() + ball.getXDirection() < bat.getX()) {
                            bat.setX(ball.getX());
                        }
                    }
                }

                if (timeForLaser > 0) {
                    timeTilNextShot++;
                    // Together with the increment above, this fires a shot each time the counter
                    // passes 30. launchShot resets the counter to 0.
                    if (timeTilNextShot > (8 + 22)) {
                        launchShot(bat.getCenterX(), bat.getY());
                    }
                }
            }

            if (map != null && !map.isReverse) {
                if (map.timeTilNextMove >= 0) {
                    map.timeTilNextMove++;
                    // The map starts moving only after timeTilNextMove reaches 30. From then on it
                    // moves 6 px per tick for at most stepsPerMove (2) ticks. A downward move
                    // stops at 24 px in total, and an upward one stops at 0. On the next tick the
                    // else branch clears the direction, the timer and the step count.
                    if (map.timeTilNextMove >= 30) {
                        mapStepsLeft++;
                        int stepsPerMove = 2;
                        if (mapStepsLeft <= stepsPerMove
                                && map.getYMovementDir() > 0
                                && map.getHasMovedDownBy() < 24) {
                            map.moveDown();

                            map.setHasMovedDownBy(map.getHasMovedDownBy() + 6);
                            // bgYOffset must change by the same 6 px as hasMovedDownBy, or the
                            // background and the bricks drift apart.
                            bgYOffset += 6;
                        } else if (mapStepsLeft <= stepsPerMove
                                && map.getYMovementDir() < 0
                                && map.getHasMovedDownBy() > 0) {
                            map.moveUp();

                            bgYOffset = bgYOffset - 6;
                            map.setHasMovedDownBy(map.getHasMovedDownBy() - 6);
                        } else {
                            map.setYMovementDir((byte) 0);
                            map.timeTilNextMove = -1;
                            mapStepsLeft = 0;
                        }
                        bgNeedsRepaint = true;
                    }
                }
            }
            if ((currentStatus == 24 || currentStatus == 23)
                    && bat != null && bat.xdirection != 0) {
                int xVelocity = bat.getXVelocity();
                // The bat speeds up by 2 every second tick. Only values below 9 are stored, so
                // from 0 it climbs 2, 4, 6, 8 and then holds.
                batMovementCounter++;
                if (batMovementCounter > 1) {
                    xVelocity = xVelocity + 2;
                    batMovementCounter = 0;
                }

                if (xVelocity < 9) {
                    bat.setXVelocity((byte) xVelocity);
                }

                // The bat is clamped at both walls instead of being allowed to move partly off the
                // field.
                if (bat.x + (bat.getXDirection() * bat.getXVelocity()) < 0) {
                    bat.setX(0);
                    bat.setXVelocity((byte) 0);
                } else if (bat.x + bat.width + (bat.getXDirection() * bat.getXVelocity()) > 165) {
                    bat.setX(165 - bat.width);
                    bat.setYVelocity((byte) 0);
                } else {
                    bat.x += bat.xdirection * bat.xVelocity;
                }
            }

            Enumeration e = usedBallsVector.elements();
            QuaviviaBall ball;
            while (e.hasMoreElements()) {
                ball = (QuaviviaBall) e.nextElement();
                if (ball != null) {
                    moveBall(ball);
                }
            }

            if (usedExtrasVector.size() > 0) {
                movePickups();
            }

            if (usedShotsVector.size() > 0) {
                moveShots();
            }

            // The level ends only in play status 24 or 28. The final frame is forced to draw
            // before the next level or the multiplayer result replaces it.
            if (map != null && map.bricksLeft == 0 && (currentStatus == 24 || currentStatus == 28)) {
                repaint();
                serviceRepaints();
                if (getGameMode() == 0) {
                    singleplayerNextLevel();
                } else if (getGameMode() == 1) {
                    multiplayerLevelFinished(1);
                    return;
                }
            }
        } catch (Exception e) {
            errorOccured = true;
            error = "dgp:" + e.getMessage();
            e.printStackTrace();
        }
    }

    /**
     * Zählt die Anzeigedauer des Popups herunter und blendet es danach aus.
     */
    private void doPopup() {
        if (showPopup) {
            if (timeForPopup > 0) {
                timeForPopup--;
            } else if (timeForPopup == 0) {
                // Leaving the popup restores the status that was saved before it. A popup started
                // with -1 never counts down and stays until something else clears it.
                showPopup = false;
                timeForPopup = -1;
                setStatus(lastStatus);
            }
        }
    }

    // ######## [Bewegung] ########
    /**
     * Bewegt die fallenden Pickups und prüft ob das bat sie fängt.
     */
    private void movePickups() {
        Enumeration e = usedExtrasVector.elements();
        Object elem = null;
        QuaviviaBrick pickup;
        while (e.hasMoreElements()) {
            pickup = (QuaviviaBrick) e.nextElement();
            if (pickup != null) {
                pickup.ydirection = getYDirectionForYPosition(pickup.y);
                pickup.move();
                if (pickup.getY() + pickup.getHeight() >= bat.getY() && bat.collidesWith(pickup)) {
                    handleCaughtPickup(pickup);
                }
                // pickup hat das spielfeld verlassen
                if (pickup.y > 171 || pickup.y < 0) {
                    unusedExtrasVector.addElement(pickup);
                    usedExtrasVector.removeElement(pickup);
                    bgNeedsRepaint = true;
                }
            }
        }
    }

    /**
     * Bewegt ball nach physik gesetzten regeln.
     */
    private void moveBall(QuaviviaBall ball) {
        if (ball != null) {

            if (currentStatus == 23) {
                // In status 23 the ball rides centred on the bat. It sits above the bat, or below
                // it when the field is reversed.
                ball.setX(bat.x + ((bat.width - ball.width) / 2));
                ball.setY(map.isReverse ? (bat.y + bat.height)
                        : (bat.y - ball.height));
            } else if (currentStatus == 24 || currentStatus == 28) {


                // In status 28 a resting ball is launched upward. Its x direction comes from where
                // it sits on the bat.
                if (currentStatus == 28
                        && ball.xdirection == 0) {
                    ball.setXDirection(bat.getXDirectionForBallOnBatHit(ball.x));
                    ball.ydirection = -1;
                }

                // ballmove X
                ball.x = ball.x + ball.xdirection + ball.randX;
                // The random nudge applies for one step only.
                ball.randX = 0;

                // gegen die waende knallen lassen
                if (ball.x <= 0 || ball.x + ball.width >= 165) {
                    // The ball is pushed back inside before it bounces, so it cannot stay stuck in
                    // the wall on the next tick.
                    ball.x = ball.x <= 0 ? 0
                            : 165 - ball.width - 1;
                    ball.bounceHorizontal();
                }

                // collision triggern.
                int arrayPos = -1;
                // The horizontal probe uses the leading edge. An x direction of 0 probes the left
                // edge.
                if (ball.getXDirection() < 1) {
                    arrayPos = map.checkForPixelCollision(
                            ball.getCenterX() - ball.getWidth() / 2,
                            ball.getCenterY(), ball);
                } else {
                    arrayPos = map.checkForPixelCollision(
                            ball.getCenterX() + ball.getWidth() / 2,
                            ball.getCenterY(), ball);
                }

                // This is the vertical step multiplier. In hard single-player mode it depends on
                // height: 171 / 5 = 34, so a non-reversed ball at y = 100 gets minBallYDir + (137
                // / 34) = minBallYDir + 4. The result is then clamped between minBallYDir and
                // maxBallYDir.
                int tenEquivalent = maxBallYDir;
                if (getGameMode() == 0 && option_Difficulty == 3) {
                    // im schweren modus hängt die geschwindigkeit von der höhe des balls ab
                    int batMidPointDistance = 171 / 5;

                    if (!map.isReverse) {
                        tenEquivalent = minBallYDir + ((37 + ball.y) / batMidPointDistance);
                    } else {
                        tenEquivalent = minBallYDir + ((171 - ball.y) / batMidPointDistance);
                    }
                    if (tenEquivalent > maxBallYDir) {
                        tenEquivalent = maxBallYDir;
                    }

                    if (tenEquivalent < minBallYDir) {
                        tenEquivalent = minBallYDir;
                    }
                }

                // The ceiling is checked before moving, so the ball is placed at the edge instead
                // of passing it.
                if (!map.isReverse) {
                    if (ball.y + ball.ydirection < 0) {
                        ball.y = 0;
                        ball.bounceVertical();
                        HUDNeedsTopRepaint = true;
                    }
                } else {
                    if (ball.y + ball.getHeight() + ball.ydirection > 171) {
                        ball.y = 171 - ball.getHeight();
                        ball.bounceVertical();
                        HUDNeedsTopRepaint = true;
                    }
                }

                ball.y += ball.ydirection * tenEquivalent + ball.randY;
                ball.randY = 0;

                // braucht ebenfalls ein update im falle das der ball sich
                // bewegt hat.
                int arrayPos2 = -1;
                if (ball.getYDirection() < 1) {
                    arrayPos2 = map.checkForPixelCollision(ball.getCenterX(),
                            ball.getCenterY() - ball.getHeight() / 2, ball);
                } else {
                    arrayPos2 = map.checkForPixelCollision(ball.getCenterX(),
                            ball.getCenterY() + ball.getHeight() / 2, ball);
                }

                // While a fireball is active the ball passes through bricks without bouncing.
                // Bricks of value 8 still deflect it. The brick is hit either way.
                if (arrayPos > -1 && map.getByteValueAtArrayPos(arrayPos) != 0) {
                    if (timeForFireball < 0 || (timeForFireball > 0
                            && map.getByteValueAtArrayPos(arrayPos) == 8)) {
                        ball.bounceHorizontal();
                    }
                    doBrickCollision(arrayPos);
                }
                if (arrayPos2 > -1 && map.getByteValueAtArrayPos(arrayPos2) != 0) {
                    if (timeForFireball < 0 || (timeForFireball > 0
                            && map.getByteValueAtArrayPos(arrayPos2) == 8)) {
                        ball.bounceVertical();
                    }
                    doBrickCollision(arrayPos2);
                }

                // bei pulsefreeze den stein hinter/unter/vor/über dem ball setzen
                if (timeForBlockpaint > -1 && ball.getY() > 12) {
                    if (!map.isReverse) {
                        if (ball.getYDirection() > 0) {
                            map.setBrickAtPixelPos(ball.x + ball.xdirection, ball.y + ball.ydirection, (byte) 12, true);
                        } else if (ball.getYDirection() < 0) {
                            map.setBrickAtPixelPos(ball.x - ball.xdirection, ball.y - ball.ydirection + ball.getHeight(), (byte) 12, true);
                        }
                    } else {
                        if (ball.getYDirection() > 0) {
                            map.setBrickAtPixelPos(ball.x - ball.xdirection, ball.y - ball.ydirection - ball.getHeight() - 74, (byte) 12, true);
                        } else if (ball.getYDirection() < 0) {
                            map.setBrickAtPixelPos(ball.x - ball.xdirection, ball.y - 74, (byte) 12, true);
                        }
                    }
                }
                // bat collision, bei glue bleibt der ball am bat haften
                if (timeForGlue >= 0) {
                    // This finds the ball's index in usedBallsVector. It indexes ballsXToBatX, so
                    // that array must hold an entry for every ball in play.
                    int iterator = 0;
                    Enumeration e = usedBallsVector.elements();
                    while (e.hasMoreElements()) {
                        if (ball.equals(e.nextElement())) {
                            break;
                        }
                        iterator++;
                    }
                    if (ball.getYDirection() != 0) {
                        if (ball.collidesWith(bat)) {
                            ball.y = (map.isReverse ? (bat.y + bat.getHeight())
                                    : (bat.y - ball.height));
                            // The glued offset is clamped to 0..bat width minus ball width so the
                            // ball stays on the bat. The ball then stops, and its x follows the
                            // bat each tick.
                            ballsXToBatX[iterator] = ball.getX() - bat.getX();
                            if (ballsXToBatX[iterator] < 0) {
                                ballsXToBatX[iterator] = 0;
                            }
                            if (ballsXToBatX[iterator] > bat.getWidth() - ball.getWidth()) {
                                ballsXToBatX[iterator] = bat.getWidth() - ball.getWidth();
                            }
                            ball.setXDirection(0);
                            ball.setYDirection(0);
                        }
                    }
                    if (ball.getXDirection() == 0) {
                        ball.setX(bat.x + ballsXToBatX[iterator]);
                    }
                } else if (ball.collidesWith(bat)) {
                    ball.y = (map.isReverse ? (bat.y + bat.getHeight())
                            : (bat.y - ball.height));
                    // A normal bat hit takes its x direction from the hit position. A vertical
                    // direction of 0 is forced to -1 so the ball cannot stall.
                    ball.setXDirection(bat.getXDirectionForBallOnBatHit(ball.getX()));
                    ball.bounceVertical();
                    if (ball.getYDirection() == 0) {
                        ball.setYDirection(-1);
                    }
                }
                // wenn unten das level verlassen wird.
                int wallY = 0;
                if (map.isReverse) {
                    if (timeForWall > 0) {
                        wallY = 6;
                    } else {
                        wallY = 0;
                    }
                } else {
                    if (timeForWall > 0) {
                        wallY = 165;
                    } else {
                        wallY = 171;
                    }
                }

                if ((map != null && !map.isReverse && ball.y + ball.height >= wallY)
                        || (map.isReverse && ball.y <= wallY)) {
                    if (timeForWall > 0) {
                        ball.y = map.isReverse ? wallY : (wallY
                                - ball.height);
                        ball.bounceVertical();
                    } else {
                        // Only the last ball in play costs a life. Extra balls just return to the
                        // pool.
                        if (usedBallsVector.size() <= 1) {
                            ball.setY(height);
                            lifeLost();
                        } else {
                            unusedBallsVector.addElement(ball);
                            usedBallsVector.removeElement(ball);
                            bgNeedsRepaint = true;
                        }
                    }
                }
            }
        }
    }

    private void launchShot(int x, int y) {
        timeTilNextShot = 0;
        int yDirection = 0;
        int yPos = -1;
        // The shot comes from the end of the unused pool and is centred on x. Its direction sign
        // follows the field orientation.
        Sprite shot = (Sprite) unusedShotsVector.lastElement();
        int xPos = x - shot.width / 2;// Center
        if (!map.isReverse) {
            yDirection = -2;
            yPos = y - shot.getHeight();
        } else {
            yDirection = 2;
            yPos = y + bat.getHeight();
        }

        shot.setX(xPos);
        shot.setY(yPos);
        shot.setLastX(shot.getX());
        shot.setLastY(shot.getY());
        shot.setXOffset(6);
        shot.setYOffset(37);
        shot.setYDirection(yDirection);

        usedShotsVector.addElement(shot);
        unusedShotsVector.removeElement(shot);
        playSound((byte) 4, 1, true);
    }

    private void moveShots() {

        int i = -1;

        Sprite shot;
        Enumeration en = usedShotsVector.elements();
        Object elem = null;
        // Shots move a fixed 5 px per tick, whatever direction launchShot set.
        int speed = 5;
        int cache = -1;
        // main loop
        while (en.hasMoreElements()) {
            i++;
            shot = (Sprite) en.nextElement();

            // sonst gleich bewegen.
            shot.setY(map.isReverse ? (shot.getY() + speed) : (shot.getY() - speed));

            if (shot != null) {
                // Shots test for bricks only inside the map's pixel area. The left, centre and
                // right points are tried in turn, and the first hit wins.
                if (shot.getY() < map.getMapPixelHeight() + map.getYOffset()) {
                    cache = map.checkForPixelCollision(
                            shot.getX(),
                            shot.getY(),
                            shot);

                    if (cache < 0) {
                        cache = map.checkForPixelCollision(
                                shot.getCenterX(),
                                shot.getY(),
                                shot);
                    }
                    if (cache < 0) {
                        cache = map.checkForPixelCollision(
                                shot.getX() + shot.getWidth(),
                                shot.getY(),
                                shot);
                    }
                    // The shot is returned to the pool before the brick is handled. Each shot hits
                    // at most one brick.
                    if (cache > -1) {
                        unusedShotsVector.addElement(shot);
                        usedShotsVector.removeElement(shot);
                        doBrickCollision(cache);
                        bgNeedsRepaint = true;
                    } else {

                        if (shot.y <= 0 || shot.y > 171) {
                            bgNeedsRepaint = true;
                            unusedShotsVector.addElement(shot);
                            usedShotsVector.removeElement(shot);
                        }
                    }
                }
            }
        }
    }

    /**
     * wenn ein block gelöscht werden muss adden an ein modul das die extrakomp.
     * triggert (pick & up)
     *
     * @param arrayPos
     */
    private void doBrickCollision(int arrayPos) {
        byte byteValue = map.getByteValueAtArrayPos(arrayPos);
        // A value of 0 or 8 is never removed here. Value 10 becomes 9 and 9 becomes 11 instead of
        // being deleted. Any other positive value is deleted and may score.
        if (byteValue > 0 && byteValue != 8) {
            if (byteValue == 10
                    || byteValue == 9) {
                if (byteValue == 10) {
                    map.setBrickAtArrayPos(arrayPos, (byte) 9, false);
                } else if (byteValue == 9) {
                    map.setBrickAtArrayPos(arrayPos, (byte) 11, false);
                }
            } else {
                // At most one pickup per 60 ticks. The cooldown restarts even when every rule
                // below rejects the roll.
                if (timeTilNextExtra <= 0) {
                    timeTilNextExtra = 60;
                    int pickupType = -1;
                    byte rand = -1;

                    if (getGameMode() == 0) {
                        // The higher pickup range is chosen only when the first roll is above 7.
                        if ((byte) Util.getRandomInt(0, 10) > 7) {
                            rand = (byte) Util.getRandomInt(6, 10);
                        } else {
                            rand = (byte) Util.getRandomInt(0, 6);
                        }
                        // Each nested test rejects a pickup that would repeat the last one, clash
                        // with an active effect, or not suit the current level or map position.
                        if (rand != lastPickup) {
                            if (!(timeForLaser > 0 && rand == 1)) {
                                if (!(rand == 0 && ((map.bricksLeft > 20 && currentLevel < 20)
                                        || timeForGlue > 0 || timeForLaser > 0))) {
                                    if (!(timeForWall > 0 && rand == 4)) {
                                        if (!(rand == 3 && usedBallsVector.size() > 2)) {
                                            if ((timeForLaser <= 0 || rand != 3)) {
                                                if (!(rand == 9 && (timeForBlockpaint > 0 || (currentLevel < 3)))) {
                                                    if (!(rand == 6 && (map.getHasMovedDownBy() > 24
                                                            || map.getYMovementDir() > 0 || currentLevel < 4 || map.isReverse))) {
                                                        if (!(rand == 5 && (map.getYMovementDir() < 0 || map.getHasMovedDownBy() == 0
                                                                || map.isReverse))) {
                                                            if (!(rand == 8 && (map.isReverse || currentLevel < 3))) {
                                                                pickupType = rand;

                                                                // With fewer than 5 bricks left, the chosen pickup
                                                                // is always replaced by type 0.
                                                                if (map.bricksLeft < 5) {
                                                                    pickupType = 0;
                                                                }

                                                                lastPickup = (byte) pickupType;
                                                                letPickupFall(
                                                                        map.getBrickXAtMapPos(arrayPos),
                                                                        map.getBrickYAtMapPos(arrayPos)
                                                                        + map.getHasMovedDownBy(),
                                                                        (byte) pickupType);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // multiplayer wählt in gegensatz zum einzelspieler auch
                    // wirkliche random pickups aus
                    if (getGameMode() == 1) {
                        rand = (byte) Util.getRandomInt(0, 10);
                        // In multiplayer a repeat of the last pickup is allowed except for types 0
                        // to 3. lastPickup is not updated here.
                        if (rand != lastPickup
                                || !(rand == 2 || rand == 3
                                || rand == 0 || rand == 1)) {
                            if (!(rand == 5 && (map.getYMovementDir() < 0
                                    || map.getHasMovedDownBy() == 0 || map.isReverse))) {
                                if (!(rand == 4 && (timeForWall > 0))) {
                                    if (!(rand == 3 && usedBallsVector.size() > 2)) {
                                        letPickupFall(map.getBrickXAtMapPos(arrayPos),
                                                map.getBrickYAtMapPos(arrayPos)
                                                + map.getHasMovedDownBy(), rand);
                                    }
                                }
                            }
                        }
                    }
                }
                if (getGameMode() == 0) {
                    if (!(byteValue == 12
                            || byteValue == 10
                            || byteValue == 9)) {
                        // Points are the brick value times the difficulty. A value-3 brick at
                        // difficulty 2 scores 6.
                        score += byteValue * option_Difficulty;
                        HUDpaintScore = true;
                    }

                    // Extra lives are awarded only while lives <= 6, so the count peaks at 7. At
                    // most one life is added per brick, even if the score skips several
                    // thresholds.
                    if (lives <= 6) {
                        if (score >= extraLifeNextStep) {
                            lives += 1;
                            extraLifeNextStep += extraLifeStep;
                            HUDpaintLives = true;
                            playSound((byte) 3, 1, true);
                        }
                    }
                }
                HUDNeedsTopRepaint = true;
                map.deleteBrickAtArrayPos(arrayPos);
            }
        }
        // Both brick bars are flagged on every call, including hits that remove nothing.
        HUDpaintOpponentBrickBar = true;
        HUDpaintOwnBrickBar = true;
    }

    /**
     * diese methode wird aufgerufen wenn ein Leben verloren wird. Abhängig vom
     * Single/Multiplayer.
     */
    public void lifeLost() {
        playSound((byte) 2, 1, true);
        // Lives counts the spare balls. At 0 the game ends: single-player shows a popup that stays
        // until cleared, and multiplayer reports the level as lost.
        if (lives > 0) {
            lives--;
            initLevel();
        } else {
            popupStringVector.removeAllElements();
            if (getGameMode() == 0) {
                // game over, muss angezeigt werden.
                popupStringVector.addElement(manager.getText("gameover_sp"));
                startPopup(-1, true);
                setStatus((byte) 26);
            } else if (getGameMode() == 1) {
                multiplayerLevelFinished(0);
            }
        }
    }
}
