/*
 * Runs an Asteroids-style game on a MIDP game canvas. start() loads high-score names, builds
 * sine/cosine tables, images and sprites, then starts a thread whose run() loop draws a frame,
 * flushes it and then advances the game. Positions and speeds are kept in hundredths of a pixel
 * and divided by 100 only when sprites are placed. Motion is scaled by fpsRef/fps so distance per
 * second stays about the same when the frame rate drops. Update methods talk to each other through
 * shared fields such as hitStone, the explosion counters (-1 means idle) and the timers, which the
 * draw section reads on the next pass.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so start() can hand this canvas to a Thread; all game state is kept in
 * instance fields that start() and the loop in run() read and write.
 */
public class AsteroidsCanvas extends GameCanvas implements Runnable {    
        
    
    //Timere
    private boolean firstGame=true;
    /**
     * Time the title/game-over screen was entered; the fire key is accepted only 2000 ms after
     * this.
     */
    private long gameTimer=0;
    /**
     * Start of the current one-second window in which frames are counted to measure fps.
     */
    private long fpsTimer=0;
    /**
     * Time the ship last reappeared; for immortalityTimer ms after it the ship blinks and ship
     * collision checks are skipped.
     */
    private long shipTimer=0;
    private final int immortalityTimer=4000;
    
    /**
     * Last measured frames per second. It starts at 35 and is replaced each second by fpsCount, so
     * motion scaling begins at factor 1.
     */
    private int fps=35;
    private int fpsCount=0;
    /**
     * Frame rate the speeds are tuned for. Motion is multiplied by fpsRef and then divided by fps,
     * so at a measured 17 fps a stone of speed 5 and component 10 moves 50*35/17 = 102 hundredths
     * instead of 50.
     */
    private int fpsRef=fps;
    
    //Sinus + Cosinus opslag til optimering af køretid
    private final int[] sinX=new int[72];
    /**
     * With sinX: one slot per 5 degrees, indexed by angle/5, holding sin and cos times 10
     * truncated, so each component is in -10..10. The ship and its bullets add sinX to x and
     * subtract cosY from y, so 0 degrees points up and angles grow clockwise.
     */
    private final int[] cosY=new int[72];
    
    //Spil vars
    private int score=0; //opløbende score der tilføjes
    /**
     * Lives, including the ship in play; the HUD draws life-1 spare ship icons.
     */
    private int life=3;
    private boolean extraShip=false; //false = ekstraskib endnu ikke opnået
    /**
     * Score at which one extra life is granted; extraShip makes sure this happens once per game.
     */
    private final int extraShipVal=30000;
    /**
     * True on the title/game-over screen. It starts true so the program opens there with stones
     * drifting behind the text.
     */
    private boolean gameOver=true;
    private int level;
    /**
     * level capped at 19; it sets the UFO interval, the UFO speed and the chance of the aiming UFO
     * type.
     */
    private int levelMax; //levelMax kan max være 19.
    /**
     * Start of the current level: the "Level" caption shows for 1500 ms and the new wave appears
     * after 750 ms.
     */
    private long levelTimer=0;
    /**
     * Set by newLevel(); run() spawns the next wave once this is set, 750 ms have passed and no
     * UFO is visible.
     */
    private boolean levelNew;
    /**
     * Edge detector for the fire key: a shot is taken only when this was false, so holding the key
     * fires once. Game and level starts set it true so the press that started them does not also
     * shoot.
     */
    private boolean firePressed=false;
    private boolean upPressed=false;
    
    //Grafik
        //Hovedimages
        private Image backgroundImg;
        private Image gameoverImg;
        private Image bonusTxtImg;
        private Image asteroidsTxtImg;
        private Image pressFireTxtImg;
        private Image pleaseWaitTxtImg;
        private Image pointsTxtImg;
        private Image scoreTxtImg;
        private Image talTxtImg;       
        private Image demoTxtImg;
        /**
         * Pixels of the digit strip, 110 by 13: ten digits 0-9 of 11 pixels each, side by side.
         */
        private int[] talTxtRgb=new int[13*110];
        /**
         * Six 11-by-13 digit cells laid out as one 66-pixel-wide image, rebuilt by
         * updateScoreGfx() and drawn beside the score label.
         */
        private int[] pointsTxtRgb=new int[6*13*11];
        /**
         * Demo text pixels with alpha reduced in start(), drawn during play.
         */
        private int[] demoTxtRgb=new int[40*90];
                
    
        //Scoredisplay
        private int screenW; //Displayets bredde i pixels
        /**
         * Screen size is used for wrapping, spawning and the bounds where bullets disappear.
         */
        private int screenH; //Displayets højde i pixels
        private int volume;
        
        //Skjold
        private Image sShieldImg;
        /**
         * Shield pixels with alpha reduced in start(); drawn centred on the ship while shipShield
         * is true.
         */
        private int[] sShieldRgb=new int[30*30];
        private boolean shipShield;
        
        //Skib
        private Image shipImg;
        private Image thrustImg;
        private Sprite shipSprite;
        /**
         * Maps a 0-17 step (5 degrees each within a 90-degree span) to one of 10 image frames
         * going out and back. For example, step 12 shows frame 6. The mirrored transforms chosen
         * in shipMove() use the return half.
         */
        private final int[] shipSpriteSeq={0,1,2,3,4,5,6,7,8,9,8,7,6,5,4,3,2,1};        
                
        //Skibsbevægelse
        private int shipX,shipY,shipOrient,shipOrientX,shipOrientY,shipMoveX,shipMoveY;
        /**
         * Applied as velocity*8/10 when the position moves; see shipMove().
         */
        private int shipMoveMultiplier;
        /**
         * Per-axis velocity clamp; at 1000 and fpsRef the ship moves 800 hundredths, 8 pixels, per
         * frame.
         */
        private final int shipMoveMax=1000;
        
        //shipHealth
        private int shipHealt;
        /**
         * Health value shown by the damage bar; each frame it moves one unit toward shipHealt, so
         * the bar animates. It starts at 0 so the bar fills up when a game starts.
         */
        private int shipTmpHealth;
        /**
         * Health lost per hit. 34 takes 100 to 66, 32 and then -2, so three hits destroy the ship;
         * the shield sets it to 0.
         */
        private int shipDamage=34;
        /**
         * 102-by-12 ARGB buffer for the health bar: a one-pixel border around 100 columns of fill.
         */
        private final int[] shipDamageRgb=new int[102*12];
        //skibets explosion
        private boolean shipDestroyed;  
        //autofire
        private int shipAutoFire;
        
        //Bonus
        private long shipShieldTimer;
        /**
         * shipShieldTimer marks when the shield was taken; shipShieldTime ms later run() clears
         * the shield and restores shipDamage.
         */
        private int shipShieldTime;
        private long bulletRapidFireTimer;
        private int rapidFireTime;
        /**
         * Rapid fire counts down only while this is true. bonusGet() sets it when triple shot is
         * collected while rapid fire is already on.
         */
        private boolean bulletRapidFireTurnOff;
      
        //shipBullets
        private int bulletNum=4;
        /**
         * Round-robin index of the next bullet slot. bulletNum is the number of slots in use: 4
         * while start() builds the arrays, then 1 normally and 4 with rapid fire. Loops use
         * bulletNum, not the array length.
         */
        private int bullet=0;    
        private Image bulletImg;    
        /**
         * Row 0 is the straight shot; rows 1 and 2 are the -30 and +30 degree side shots. Columns
         * are slots.
         */
        private Sprite[][] bulletSprite;
        private int[][] bulletX;
        private int[][] bulletY;
        private int[][] bulletOrient;
        private int[][] bulletOrientX;
        private int[][] bulletOrientY;
        //Bullet diverse
        private final int bulletSpeed=100;
        /**
         * Triple shot shows rows 1 and 2 as well as row 0; bulletTrippleTimer and
         * bulletTrippleTimerOn count it down only once rapid fire is collected while it is active.
         */
        private boolean bulletTripple;
        private long bulletTrippleTimer;
        private int bulletTrippleTime;
        private boolean bulletTrippleTimerOn;
        //Bullet lyd
        private Player laserPlayer;
        private VolumeControl laserPlayerVol;
        
        
        //Thrustlyd
        private Player thrustPlayer;
        private VolumeControl thrustPlayerVol;
        
        //ufo
        private Image ufo1Img;
        private Image ufo2Img;
        private Sprite ufoSprite;  
        /**
         * Time the current UFO appeared; it holds fire for its first 2000 ms.
         */
        private long ufoTimer;
        /**
         * Start of the wait before the next UFO; reset on each spawn and each new level.
         */
        private long ufoNextTimer;
        /**
         * Time of the last UFO turn away from a stone.
         */
        private long ufoTurnTimer;
        /**
         * UFO position in hundredths, heading in multiples of 45 degrees, components, speed and
         * type: 1 fires randomly, 2 aims at the ship.
         */
        private int ufoX,ufoY,ufoOrient,ufoOrientX,ufoOrientY,ufoSpeed,ufoType;
        private final int ufoPoint=200;
        /**
         * When true, stoneHit() awards no points because the UFO or its bullet broke the stone;
         * stoneHit() clears it afterwards.
         */
        private boolean ufoHitStone;
        private int ufoStone=-1; //Stenen ufoen er fløjet ind i, til den ødelægges i eksplosionen
        /**
         * Index of the stone the UFO last turned away from, so the same overlap cannot flip its
         * heading again on the next frame.
         */
        private int ufoTurnFromStone;
        
        //Meteorerne
        private Image stone1Img;
        private Image stone2Img;
        private Image stone3Img;
        /**
         * Number of large stones per wave. The value 15 here only sizes the arrays below:
         * initGame() sets 4 and newLevel() raises it to at most 15.
         */
        private int stoneNum=15;
        private int stoneTotal=7*stoneNum; //stoneNum*7: store, mellemstore og små asteroider
        private int stoneOnScreen=stoneTotal; //Antal asteroider på skærmen af total asteroider. Starter med antal=Total, hver gang en asteroide skydes sænkes antal med 1. Når antal er nul startes nyt level
        /**
         * Slot layout for N = stoneNum: 0..N-1 large, N..3N-1 medium, 3N..7N-1 small, two children
         * per parent; stoneHit() depends on this order.
         */
        private int[] stoneType=new int[stoneTotal];
        private Sprite[] stoneSprite=new Sprite[stoneTotal];
        /**
         * stoneTurn is the spin angle in tenths of a degree (0..3590); stoneTurnSpeed is added to
         * it each frame.
         */
        private int[] stoneX=new int[stoneTotal],stoneY=new int[stoneTotal],stoneOrient=new int[stoneTotal],stoneOrientX=new int[stoneTotal],stoneOrientY=new int[stoneTotal],stoneSpeed=new int[stoneTotal],stoneTurn=new int[stoneTotal],stoneTurnSpeed=new int[stoneTotal];
        /**
         * Index of the stone being destroyed; it is shared by stoneHit(), showSmallExplosion() and
         * bonusShow().
         */
        private int hitStone;
        
        //Skibsexplosion
        private Image explosionImg;
        private Sprite explosionSprite;
        /**
         * -1 when idle; otherwise 0..53, one step per frame of the hit or destruction animation.
         * Ship collisions are not checked while it runs.
         */
        private int shipExplosionCounter=-1;
        private Player explosionPlayer;
        private VolumeControl explosionPlayerVol;
        
        //Skibets hit explosion
        private Sprite shipSmallExplosionSprite;
        private int shipSmallExplosionCounter=-1;
        
        //Stenexplosion
        private Image smallExplosionImg;
        private Sprite smallExplosionSprite;
        /**
         * -1 when idle; 0..17 while the stone explosion plays at hitStone.
         */
        private int smallExplosionCounter=-1;
        private int hitPlayerNum=4;
        private int hitPlayerCount=0;
        private Player[] hitPlayer=new Player[hitPlayerNum];
        private VolumeControl[] hitPlayerVol=new VolumeControl[hitPlayerNum];
        
        //UfoExplosion
        private Sprite ufoExplosionSprite;
        /**
         * -1 when idle. At 15 the UFO disappears, and at 54 the explosion ends.
         */
        private int ufoExplosionCounter=-1;
        
        //FreespaceCheck - bruges til spawnlocation og klarzone ved ship
        private Image freespaceImg;
        /**
         * Never painted. It is moved around and tested with collidesWith to see whether an area is
         * clear of stones or the ship.
         */
        private Sprite freespaceSprite;
        
        //Ufo Bullet
        private Sprite ufoBulletSprite;
        private Image ufoBulletImg;
        private int ufoBulletX,ufoBulletY,ufoBulletOrientX,ufoBulletOrientY,ufoBulletOrient;
        /**
         * 30 times a -10..10 component, so up to 300 hundredths (3 pixels) per frame at fpsRef.
         */
        private final int ufoBulletSpeed=30;
        /**
         * Time of the last UFO shot; a new shot needs 1000 ms since this.
         */
        private long ufoBulletTimer;
        
        //Bonus
        private final int bonusNum=5;
        /**
         * Index of the bonus sprite currently in play; also indexes the bonus images and the
         * effect chosen in bonusGet().
         */
        private int bonusCurrent;
        private Image[] bonusImg=new Image[bonusNum];
        private Sprite[] bonusSprite=new Sprite[bonusNum];
        /**
         * Frames 0-3 of a bonus strip, repeated to make a slow pulse.
         */
        private final int[] bonusSpriteSeq={0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,2,2,2,1,1,1,1};
        /**
         * Stones destroyed since the last bonus event; a bonus drops when this reaches
         * bonusStoneNum (8).
         */
        private int bonusStoneCount;
        private int bonusStoneNum;
        private long bonusShowTimer;
        /**
         * How long, in ms, an uncollected bonus stays on screen.
         */
        private long bonusTimer=5500;
        private int bonusType;
        
        //Div
        private Random random=new Random();
        //Baggrundposition i forhold til displayet(World frame og displayframe)
        private int bgX,bgY;
        //Highscore-navne gemt i RMS som record 1-5
        private String[] highScoreName=new String[5];
        /**
         * Fixed values 50000 down to 10000, set in start(); only the names come from storage.
         */
        private int[] highScore=new int[5];
        private long highScoreTimer; //Styrer skift af visningen i gameOver
        private long highScoreShowTimer=6000; //Tiden der vises hver side 
        /**
         * Which page the title screen shows: high scores when true, the ship and bonus legend when
         * false.
         */
        private boolean highScoreMenu;

    //Konstruktør
    public AsteroidsCanvas() {
        // Suppresses key events, so input is read by polling getKeyStates() inside the loop.
        super(true);
       
        //Slår fullscreen og baggrundslys til
        this.setFullScreenMode(true);
        // Sets light 0 to level 80 through the device-control API.
        DeviceControl.setLights(0, 80);
    }
    
    //Klargør spillet: highscores, opslagstabeller, grafik og sprites, og starter tråden
    public void start () {
        
        //Indlæser High Scores fra RecordStore
        try{
            // The store is created on first use. The names sit in records 1-5 because the first
            // record ID added to a new store is 1.
            RecordStore db=RecordStore.openRecordStore("highScore", true);
            
            //Tjekker om der er records, hvis ingen oprettes AAA som standard navne
            if (db.getNumRecords()==0){
                // A new store gets five placeholder names so the read loop below finds records
                // 1-5.
                for (int i=0;i<5;i++){
                    byte[] data="AAA".getBytes();
                    db.addRecord(data,0,data.length);
                }                
            }
            
            //Loader navn i arrayet ud fra indekset
            for (int i=0;i<5;i++){
                // Record i+1 holds the name for rank i; the bytes are decoded with the platform
                // default encoding.
                byte[] data=db.getRecord(i+1);
                highScoreName[i]=new String(data);
                // Scores are not stored: the ranks show 50000, 40000, 30000, 20000 and 10000.
                highScore[i]=50000-(i*10000);
            }
        
            db.closeRecordStore();
        }catch (RecordStoreException rsex){
            System.out.println(rsex);
        }
                
        //Sinus + Cosinus opslag til optimering af cpu
        for (int i=0;i<360;i+=5){
            // i steps from 0 to 355 in steps of 5, filling all 72 slots. For example, i=30 gives
            // sinX[6]=5 and cosY[6]=8 (0.866*10 truncated).
            sinX[i/5]=(int)(Math.sin(2*Math.PI*i/360)*10);
            cosY[i/5]=(int)(Math.cos(2*Math.PI*i/360)*10);
        }
        
        //Displayets størrelse
        screenW=getWidth();
        screenH=getHeight();
               
        //konstruerer alle billederne
        try {
            // A missing image only prints the exception; the code below reads every one of these
            // images, so all of them must load.
            backgroundImg=Image.createImage("/graphics/background.png");
            shipImg=Image.createImage("/graphics/ship.png");
            ufo1Img=Image.createImage("/graphics/ufo1.png");
            ufo2Img=Image.createImage("/graphics/ufo2.png");
            thrustImg=Image.createImage("/graphics/shipThrust.png");
            stone1Img=Image.createImage("/graphics/stone1.png");
            stone2Img=Image.createImage("/graphics/stone2.png");
            stone3Img=Image.createImage("/graphics/stone3.png");
            explosionImg=Image.createImage("/graphics/explosion.png");
            smallExplosionImg=Image.createImage("/graphics/smallExplosion.png");
            gameoverImg=Image.createImage("/graphics/txt/gameovertxt.png");
            bonusTxtImg=Image.createImage("/graphics/txt/bonustxt.png");
            asteroidsTxtImg=Image.createImage("/graphics/txt/asteroidstxt.png");
            pressFireTxtImg=Image.createImage("/graphics/txt/pressfiretxt.png");
            pleaseWaitTxtImg=Image.createImage("/graphics/txt/pleasewaittxt.png");
            pointsTxtImg=Image.createImage("/graphics/txt/pointstxt.png");
            scoreTxtImg=Image.createImage("/graphics/txt/scoretxt.png");
            talTxtImg=Image.createImage("/graphics/txt/taltxt.png");
            freespaceImg=Image.createImage("/graphics/freespace.png");
            bulletImg=Image.createImage("/graphics/bullet.png");
            ufoBulletImg=Image.createImage("/graphics/ufoBullet.png");
            sShieldImg=Image.createImage("/graphics/shield.png");
            bonusImg[0]=Image.createImage("/graphics/bonusRed.png");
            bonusImg[1]=Image.createImage("/graphics/bonusBlue.png");
            bonusImg[2]=Image.createImage("/graphics/bonusGreen.png");
            bonusImg[3]=Image.createImage("/graphics/bonusBlack.png");
            bonusImg[4]=Image.createImage("/graphics/bonusCyan.png");
            demoTxtImg=Image.createImage("/graphics/txt/demotxt.png");
        } catch (IOException ioex){
            System.out.println(ioex);
        }
        
        
        //Gør skjoldet semitransparent
        sShieldImg.getRGB(sShieldRgb, 0,sShieldImg.getWidth(),0,0,sShieldImg.getWidth(),sShieldImg.getHeight());
        for (int i=0;i<sShieldImg.getWidth()*sShieldImg.getHeight();i++){
            sShieldRgb[i]=sShieldRgb[i] & 0x60FFFFFF;
        }
        //Grafik til semitransparent demoskrift
        demoTxtImg.getRGB(demoTxtRgb,0,demoTxtImg.getWidth(),0,0,demoTxtImg.getWidth(),demoTxtImg.getHeight());
        // The same masking with 0x40 leaves the demo text at about 25% opacity.
        for (int i=0;i<demoTxtImg.getWidth()*demoTxtImg.getHeight();i++){
            demoTxtRgb[i]=demoTxtRgb[i] & 0x40FFFFFF;
        }
        
        //Henter pixels fra talgrafikken til scorevisningen
        talTxtImg.getRGB(talTxtRgb,0,talTxtImg.getWidth(),0,0,talTxtImg.getWidth(),talTxtImg.getHeight());
        
        //Konstruerer freespace-sprite til kollisionscheck
        freespaceSprite=new Sprite(freespaceImg,freespaceImg.getWidth(),freespaceImg.getHeight());
        // The reference pixel is the centre of the probe, so setRefPixelPosition centres the
        // tested area on a point.
        freespaceSprite.defineReferencePixel(freespaceImg.getWidth()/2,freespaceImg.getHeight()/2);
        freespaceSprite.setRefPixelPosition(screenW/2,screenH/2);
        freespaceSprite.setVisible(true); //Skal ikke tegnes, men kan få en collision-check
        
        //Konstruerer explosion
        explosionSprite=new Sprite(explosionImg,explosionImg.getWidth()/18,explosionImg.getHeight());
        explosionSprite.defineReferencePixel(explosionImg.getWidth()/18/2,explosionImg.getHeight()/2);
        explosionSprite.setVisible(false);
        
        //Konstruerer skibsexplosionen når skibet kun er ramt, men ikke skudt i stykker
        shipSmallExplosionSprite=new Sprite(smallExplosionImg,smallExplosionImg.getWidth()/18,smallExplosionImg.getHeight());       
        shipSmallExplosionSprite.defineReferencePixel(smallExplosionImg.getWidth()/18/2,smallExplosionImg.getHeight()/2);
        shipSmallExplosionSprite.setVisible(false);
        
        //Konstruerer stenexplosion
        smallExplosionSprite=new Sprite(smallExplosionImg,smallExplosionImg.getWidth()/18,smallExplosionImg.getHeight());       
        smallExplosionSprite.defineReferencePixel(smallExplosionImg.getWidth()/18/2,smallExplosionImg.getHeight()/2);
        smallExplosionSprite.setVisible(false);
        
        //Konstruerer ufo explosion
        ufoExplosionSprite=new Sprite(explosionImg,explosionImg.getWidth()/18,explosionImg.getHeight());
        ufoExplosionSprite.defineReferencePixel(explosionImg.getWidth()/18/2,explosionImg.getHeight()/2);
        ufoExplosionSprite.setVisible(false);
        
        //Konstruerer skibet + sprite
        shipSprite=new Sprite(shipImg,shipImg.getWidth()/10,shipImg.getHeight());
        shipSprite.defineReferencePixel(shipImg.getWidth()/20,shipImg.getHeight()/2);
        // With this sequence, setFrame takes a 0-17 step and shows the image frame it maps to.
        shipSprite.setFrameSequence(shipSpriteSeq);
        
        //Bullets
        bulletSprite=new Sprite[3][bulletNum];
        bulletX=new int[3][bulletNum];
        bulletY=new int[3][bulletNum];
        bulletOrient=new int[3][bulletNum];
        bulletOrientX=new int[3][bulletNum];
        bulletOrientY=new int[3][bulletNum];   
        
        for (int j=0;j<3;j++){
            for (int i=0;i<bulletNum;i++){
                bulletSprite[j][i]=new Sprite(bulletImg,bulletImg.getWidth()/10,bulletImg.getHeight());
                bulletSprite[j][i].defineReferencePixel(bulletImg.getWidth()/10/2,bulletImg.getHeight()/2);
                bulletSprite[j][i].setVisible(false);   
                // Bullets share the ship's 18-step sequence so they can be given the same frame
                // and transform as the ship.
                bulletSprite[j][i].setFrameSequence(shipSpriteSeq);
            }
        }
        
        //ufo
        ufoSprite=new Sprite(ufo1Img,ufo1Img.getWidth()/5,ufo1Img.getHeight());
        // The UFO strip has 5 animation frames; setImage later swaps in the type 2 image with the
        // same layout.
        ufoSprite.defineReferencePixel(ufo1Img.getWidth()/2/5,ufo1Img.getHeight()/2);
        ufoSprite.setVisible(false);
        
        //Ufobullet
        ufoBulletSprite=new Sprite(ufoBulletImg,ufoBulletImg.getWidth(),ufoBulletImg.getHeight());
        ufoBulletSprite.defineReferencePixel(ufoBulletImg.getWidth()/2,ufoBulletImg.getHeight()/2);
        ufoBulletSprite.setVisible(false);
        
        //initierer Bonusser
        for (int i=0;i<bonusNum;i++){
            // Each bonus strip has 4 frames, played through bonusSpriteSeq.
            bonusSprite[i]=new Sprite(bonusImg[i],bonusImg[i].getWidth()/4,bonusImg[i].getHeight());
            bonusSprite[i].defineReferencePixel(bonusImg[i].getWidth()/4/2,bonusImg[i].getHeight()/2);
            bonusSprite[i].setFrameSequence(bonusSpriteSeq);            
            bonusSprite[i].setVisible(false);
        }
        
        // Starts the first one-second fps window.
        fpsTimer=System.currentTimeMillis(); 
        
        // initGame() resets state with stoneNum 4. initStones() then fills the 28-stone field that
        // drifts behind the title screen.
        initGame(); //Starter spilinitialisation
        initStones(); //Starter asteroiderinitialisation
        
        //Initiering og start af Thread der opdaterer skærmen
        Thread runner = new Thread(this);
        // From here on the thread owns the game loop; start() returns.
        runner.start();
        
    }//End metode:start
    
    //Initialiserer de værdier der skal resettes ved nyt spil
    private void initGame(){
        // Background offset in hundredths of a pixel, reset to the top-left.
        bgX=0;
        bgY=0;
        
        //Spil vars
        gameOver=true;
        // With gameOver true, play stays idle until fire is pressed on the title screen.
        level=0;
        levelMax=level;
        score=0;
        // Redraws the score digits as 000000.
        updateScoreGfx();
        life=3;
        extraShip=false;
        shipHealt=100;
        // The bar shows 0 and then fills toward shipHealt once play starts.
        shipTmpHealth=0;
        shipExplosionCounter=-1;
        shipSmallExplosionCounter=-1;
        ufoExplosionCounter=-1;
        smallExplosionCounter=-1;
        // Marks the ship as absent, so checkFreespace() inserts it once play runs and the centre
        // is clear.
        shipDestroyed=true; 
        // Four large stones. run() lowers stoneNum after newLevel() raises it, so the first wave
        // also has 4 large and 28 stones in all.
        stoneNum=4;
        stoneTotal=stoneNum*7;
        // Swallows the fire press that starts the game.
        firePressed=true;
        ufoHitStone=false;
        ufoStone=-1;
        
        //Initierer Skib
        initShip();
        
        //Timere
        gameTimer=System.currentTimeMillis();
        // All timers restart from the same moment, so the 2000 ms fire delay, the high-score
        // paging, the UFO wait and the bonus timeout count from game start.
        highScoreTimer=gameTimer; //Til visning af high score
        highScoreMenu=false;
        levelTimer=gameTimer; //Til visning af Level
        ufoNextTimer=gameTimer;
        fpsTimer=gameTimer;
        ufoTimer=0;
        ufoTurnFromStone=-1;
        bonusCurrent=0;
        bonusStoneCount=0;
        bonusShowTimer=gameTimer;
        // A bonus drops after every 8 stones, and it stays for 5500 ms if not collected.
        bonusStoneNum=8;
        bonusTimer=5500;
        for (int i=0;i<bonusNum;i++){
            bonusSprite[i].setVisible(false);
        }

    }
    
    //Initialiserer skibet
    private void initShip(){
        //Initialiserer skibet        
        shipSprite.setVisible(false);
        
        // Screen centre in hundredths of a pixel; for example, a width of 240 gives 120*100 =
        // 12000.
        shipX=screenW/2*100;
        shipY=screenH/2*100;
        shipOrient=0;
        shipOrientX=0;
        // Heading 0 points up: sin 0 is 0 and cos 0 is 10.
        shipOrientY=10;
        shipSprite.setTransform(Sprite.TRANS_NONE);
        shipSprite.setFrame(0);
        
        shipMoveX=0;
        shipMoveY=0;
        shipMoveMultiplier=8;
        shipSprite.setRefPixelPosition(shipX/100,shipY/100);
        
        //Ship bonus
        bulletTripple=false;
        // Bonus weapons end with the ship: triple shot off, one bullet slot, no rapid-fire
        // countdown, shield off. Each timed bonus lasts 10000 or 20000 ms.
        bulletTrippleTime=10000;
        bulletTrippleTimerOn=false;
        
        bulletNum=1;
        rapidFireTime=10000;
        bulletRapidFireTurnOff=false;
        
        shipShield=false;
        shipShieldTime=20000;
        
        // -1 turns autofire off. It also makes bonusShow() offer the autofire bonus next.
        shipAutoFire=-1;
        shipDamage=34;
    }
    
    //Spawner tilfældige asteroider
    private void initStones(){
        // stoneTotal is recomputed here, so a stoneNum change made by newLevel() takes effect only
        // when the next wave is spawned.
        stoneTotal=stoneNum*7;
        stoneOnScreen=stoneTotal;
        
        for (int i=0;i<stoneNum;i++){
            // Each large stone is re-rolled until it does not overlap the probe at the ship
            // position, which leaves the ship a clear zone; on a crowded screen this may take
            // several tries.
            freespaceSprite.setRefPixelPosition(shipX/100,shipY/100); //Bruges til collisioncheck, skib skal have plads ved oprettelse af asteroide i nærheden
            do{
                createStone(i,1);
            }while(stoneSprite[i].collidesWith(freespaceSprite,true));
        }
        
        // Slots N..3N-1 hold the medium stones, two per large one. They are created hidden, and
        // stoneHit() moves them to the parent and shows them.
        for (int i=stoneNum;i<2*stoneNum+stoneNum;i++){
            createStone(i,2);
            stoneSprite[i].setVisible(false);
        }
        
        // Slots 3N..7N-1 hold the small stones, two per medium one, also hidden until their parent
        // breaks.
        for (int i=2*stoneNum+stoneNum;i<2*stoneNum+stoneNum+4*stoneNum;i++){
            createStone(i,3);
            stoneSprite[i].setVisible(false);
        }
        
    }
    
    //Opretter asteroide
    private void createStone(int i,int type){
           
        // type must be 1, 2 or 3 for an image to be picked.
        Image tmpImg=null;
        switch (type) {
        case 1:
            tmpImg=stone1Img;
            break;
        case 2:
            tmpImg=stone2Img;
            break;
        case 3:
            tmpImg=stone3Img;
            break;
        default:
        }
        
        // The stone strips have 18 frames, one per 5 degrees of a 90-degree turn.
        stoneSprite[i]=new Sprite(tmpImg,tmpImg.getWidth()/18,tmpImg.getHeight());
        
        stoneSprite[i].defineReferencePixel(tmpImg.getWidth()/2/18,tmpImg.getHeight()/2);    
        stoneSprite[i].setTransform(Math.abs(random.nextInt()%8));
        stoneSprite[i].setTransform(Sprite.TRANS_NONE);
        stoneSprite[i].setFrame(0);
        
        // Random position anywhere on screen in hundredths. Math.abs of nextInt()%screenW gives
        // 0..screenW-1.
        stoneX[i]=Math.abs(random.nextInt()%screenW)*100;
        stoneY[i]=Math.abs(random.nextInt()%screenH)*100;
        stoneSprite[i].setRefPixelPosition(stoneX[i]/100,stoneY[i]/100);
        
        // The heading is 20-70 degrees in 5-degree steps inside a random quadrant, so stones never
        // travel within 20 degrees of an axis. For example, draws of 3 and quadrant 2 give 35+180
        // = 215.
        int rnd1=(Math.abs(random.nextInt()%11)*5)+20; //Hældning, 20 - 70 grader
        int rnd2=(Math.abs(random.nextInt()%4)*90); //Quadrant 1-4, 0 - 270 grader
        rnd1+=rnd2; //Samlet værdi 20-70 + 0, 90, 180, 270
        
        
        stoneOrient[i]=rnd1;
        stoneOrientX[i]=sinX[(stoneOrient[i]/5)];
        stoneOrientY[i]=cosY[(stoneOrient[i]/5)];
                        
        // Speed is 4 + type + 0..4, so large stones get 5-9 and small ones 7-11.
        stoneSpeed[i]=Math.abs(random.nextInt()%5)+4+type;
                
        stoneType[i]=type;
        // Spin rate of 20..50 tenths of a degree per frame, with the direction chosen at random.
        stoneTurnSpeed[i]=Math.abs(random.nextInt()%31)+20;    
        if (Math.abs(random.nextInt()%2)+1==1){
            stoneTurnSpeed[i]=-stoneTurnSpeed[i];
        }
        
        stoneSprite[i].setVisible(true);
    }
   
    
    
    //Spillets hovedløkke
    public void run() {
        
        // Drawing goes to the canvas's off-screen buffer; flushGraphics() below shows the finished
        // frame.
        Graphics g = getGraphics();
        
        // The clip is fixed at 240 by 320, whatever screenW and screenH are.
        g.setClip(0,0,240,320);
        
        //thread
        while (true){
        
        //Baggrund tegnes
        bgX-=shipMoveX/5;
        // The background scrolls against the ship's velocity at a fifth of its speed. The offset
        // wraps within 0..-480 and 0..-640 pixels, twice the clip size on each axis.
        bgY-=shipMoveY/5;
        g.drawImage(backgroundImg,bgX/100,bgY/100,0);
        if (bgX<-480*100){
            bgX=0;
        }
        if (bgX>0){
            bgX=-480*100;
        }
        if (bgY<-640*100){
            bgY=0;
        }
        if (bgY>0){
            bgY=-640*100;
        }
       
        
        //xxxxxxxxxxxxxxxxxxxxxxxxxxxx Spilgrafik xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
        //Tegner bonus, asteroider, ufo, ufo-bullet, bullet og skib, skærmtekst osv.
        //TEGNER BONUS
        if (!gameOver&&bonusSprite[bonusCurrent].isVisible()){
            // The bonus sprite animates only during play; the title screen animates all bonus
            // sprites in its legend.
            bonusSprite[bonusCurrent].paint(g);
            bonusSprite[bonusCurrent].nextFrame();
        }
        
        //TEGNER ASTEROIDER
        for (int i=0;i<stoneTotal;i++){
            
            // stoneTurn is in tenths of a degree. The frame is the 5-degree step inside the
            // quadrant, and the transform rotates by quadrant. For example, 1234 is 123 degrees:
            // frame (123%90)/5 = 6, and quadrant 1 gives TRANS_ROT90.
            stoneSprite[i].setFrame((stoneTurn[i]/10%90)/5);
            switch (stoneTurn[i]/90/10) {
                case 0: stoneSprite[i].setTransform(Sprite.TRANS_NONE);break;
                case 1: stoneSprite[i].setTransform(Sprite.TRANS_ROT90);break;
                case 2: stoneSprite[i].setTransform(Sprite.TRANS_ROT180);break;
                case 3: stoneSprite[i].setTransform(Sprite.TRANS_ROT270);break;
                default:
            }
            
            stoneTurn[i]+=stoneTurnSpeed[i]*fpsRef/fps;
            // Wrapping to 0 or 3590 keeps stoneTurn/900 in 0..3 for the switch above.
            if (stoneTurn[i]>3590){
                stoneTurn[i]=0;
            }
            if (stoneTurn[i]<0){
                stoneTurn[i]=3590;
            }
            // Hidden stones are positioned too; Sprite.paint draws nothing for an invisible
            // sprite.
            stoneSprite[i].setRefPixelPosition(stoneX[i]/100,stoneY[i]/100);
            stoneSprite[i].paint(g);
        }
        
        //TEGNER SHIPBULLETS
        for (int j=0;j<3;j++){
            // Only the first bulletNum slots of each row are drawn.
            for (int i=0;i<bulletNum;i++){
                bulletSprite[j][i].setRefPixelPosition(bulletX[j][i]/100,bulletY[j][i]/100);
                bulletSprite[j][i].paint(g);
            }
        }
        
        //TEGNER UFOBULLET
        ufoBulletSprite.setRefPixelPosition(ufoBulletX/100,ufoBulletY/100);
        ufoBulletSprite.paint(g);
        
        //TEGNER UFO
        ufoSprite.setRefPixelPosition(ufoX/100,ufoY/100);
        ufoSprite.paint(g);
        
        //TEGNER SKIB (blinker mens det er udødeligt)
        shipSprite.setRefPixelPosition(shipX/100,shipY/100);
        // For 4000 ms after reappearing, the ship is painted only when tTimer/125 is odd, giving
        // 125 ms on and 125 ms off. At 300 ms, 300/125 = 2 is even, so the ship is hidden.
        long tTimer=System.currentTimeMillis()-shipTimer;
        if (tTimer<immortalityTimer){
            if (tTimer/125/2*2!=tTimer/125){
                shipSprite.paint(g);
            }
        }else{
            shipSprite.paint(g);
        }
 
        
        
        //TEGNER EXPLOSIONER
        if (smallExplosionCounter>-1){
            // Each active explosion advances one step inside its show method before it is painted.
            showSmallExplosion();
            smallExplosionSprite.paint(g);
        }
        
        if (shipExplosionCounter>-1){
            showShipExplosion();
            explosionSprite.paint(g);
            shipSmallExplosionSprite.paint(g);
        }
        
        if (ufoExplosionCounter>-1){
            showUfoExplosion();
            ufoExplosionSprite.paint(g);
        }
        
        //TEGNER SKJOLDE
        if (shipShield){
            // The shield is drawn with alpha blending, centred on the ship's pixel position.
            g.drawRGB(sShieldRgb,0,sShieldImg.getWidth(),shipX/100-sShieldImg.getWidth()/2,shipY/100-sShieldImg.getHeight()/2,sShieldImg.getWidth(),sShieldImg.getHeight(),true);
        }
        
        //Viser level i Game
        if (System.currentTimeMillis()-levelTimer<1500&&!gameOver){
            // The level caption shows for 1500 ms after levelTimer.
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.setColor(0XFFFFFF);
            g.drawString("Level "+level, screenW/2, screenH/2-60, Graphics.HCENTER | Graphics.TOP);
        }
        
        //TEGNER Infobjælke i gameOver
        //Overskrift
        if (gameOver){
            // firstGame keeps the game-over banner off the title screen that opens the program.
            if (!firstGame){
                g.drawImage(gameoverImg,(screenW-gameoverImg.getWidth())/2,76,0);
            }
            g.drawImage(asteroidsTxtImg,screenW/2,34,Graphics.TOP | Graphics.HCENTER);
            
            //Skifter highScoreMenu efter highScoreShowTimer
            if (System.currentTimeMillis()-highScoreTimer>highScoreShowTimer){
                // The page flips every highScoreShowTimer (6000) ms.
                highScoreMenu=(highScoreMenu)?false:true; //Skifter boolean fra true til false og omvendt
                highScoreTimer=System.currentTimeMillis(); //nyt tidspunkt i tiden
            }
            
            //Viser high scores, ellers forklaring af skib og bonusser
            if (highScoreMenu){
                g.setColor(0xFFFFFF);
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                for (int i=0;i<5;i++){
                    g.drawString(highScoreName[i], 60, 160+(i*25), Graphics.TOP | Graphics.LEFT);
                    g.drawString(""+highScore[i], 180, 160+(i*25), Graphics.TOP | Graphics.RIGHT);
                }
            }else{
                // The legend shows frame 0 of the ship strip next to the points text.
                g.drawRegion(shipImg,0,0,shipImg.getWidth()/10,shipImg.getHeight(),0,60,150, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pointsTxtImg,90,156,0);
                for (int i=0;i<bonusNum;i++){
                    // The legend makes all bonus sprites visible; initGame() hides them again when
                    // play starts.
                    bonusSprite[i].setRefPixelPosition(71,201+(i*25));
                    bonusSprite[i].setVisible(true);
                    bonusSprite[i].paint(g);
                    bonusSprite[i].nextFrame();
                }
                g.drawImage(bonusTxtImg,90,195,0);                
            }
            
            
            
            //Viser "press fire" efter 2 sekunder, ellers "please wait"
            if (System.currentTimeMillis()-gameTimer>=2000){
                // Fire is accepted 2000 ms after this screen was entered, so a key still held from
                // the last game does not restart at once.
                g.drawImage(pressFireTxtImg, screenW/2, screenH/2-44, Graphics.TOP | Graphics.HCENTER);
                int keyState = getKeyStates();
                if ((keyState&FIRE_PRESSED)!=0){
                    // Restart order: reset state, hide the demo stones and the UFO, go to level 1
                    // through newLevel() (which raises stoneNum to 5), then lower stoneNum back to
                    // 4. The wave itself is spawned later through levelNew.
                    initGame();
                    for (int i=0;i<stoneTotal;i++){
                        stoneSprite[i].setVisible(false);
                    }
                    ufoSprite.setVisible(false);
                    ufoBulletSprite.setVisible(false);
                    newLevel();
                    stoneNum--;
                    gameOver=false;
                }

            }else{
                g.drawImage(pleaseWaitTxtImg,screenW/2,screenH/2-44,Graphics.TOP | Graphics.HCENTER);
            }
        }
        
        //Viser demo-tekst
        if (!gameOver){
            // The demo text is drawn only during play, with its reduced alpha.
            g.drawRGB(demoTxtRgb,0,38,160,301,38,9,true);            
        }
        
        //tegner Livsbjælke
        if (!gameOver){
            // The health bar is drawn at the bottom-left from the buffer kept by
            // updateDamageBarGfx().
            g.drawRGB(shipDamageRgb,0,102,12,300,102,12,true);
        }
        
        //Tegner ship-icons for resterende liv
        if (!gameOver){
            // One icon per spare life, stepping leftwards from the right edge.
            for (int i=0;i<(life-1);i++){
                g.drawRegion(shipImg,0,0,shipImg.getWidth()/10,shipImg.getHeight(),0,screenW-20-(((shipImg.getWidth()/10)-4)*(i)),0, Graphics.TOP | Graphics.LEFT);
            }
        }
             
        //Score
        g.drawImage(scoreTxtImg,0,6,0);
        // The score digits are drawn from pointsTxtRgb, 66 by 13, next to the label.
        g.drawRGB(pointsTxtRgb,0,66,60,6,66,13,true);
        
        // Counts frames. Once 1000 ms have passed, fps takes the count. The count is incremented
        // before the check, so fps is never 0 when the motion code divides by it.
        fpsCount++;
        if (System.currentTimeMillis()-fpsTimer>=1000){
            fps=fpsCount;
            fpsCount=0;
            fpsTimer=System.currentTimeMillis();
        }
        
        // The frame is shown before game logic runs, so what is drawn reflects the state from the
        // end of the previous pass.
        flushGraphics();
        
        try {
            Thread.sleep(2);
        } catch(Exception e) {}        
        
        // The bar buffer is rebuilt only while the displayed health still differs from the real
        // value.
        if (shipHealt!=shipTmpHealth){
            updateDamageBarGfx();
        }
        
        
        
        //xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx Kollisions Check xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx
        
        //Hvis nyt level er startet, skal der gå et øjeblik inden nye asteroider vises
        if (levelNew&&System.currentTimeMillis()-levelTimer>750&&!ufoSprite.isVisible()){
            // The wave waits 750 ms after the level change and for any UFO to leave or explode.
            levelNew=false;
            initStones();
        }
        
        //Bevæger skib, hvis det findes og ikke destroyed
        if (!shipDestroyed&&shipSprite.isVisible()){
            // Ship control and movement run only while a ship is present and not destroyed.
            shipMove();
        }
        
        
        
        moveStones(); //Bevæger asteroiderne
        
        moveShipBullet(); //Bevæger Skibsbullets
        //Bullet collison check
        for (int j=0;j<3;j++){
            // Only visible bullets are tested against stones and the UFO.
            for (int i=0;i<bulletNum;i++){
                if (bulletSprite[j][i].isVisible()){
                    shipBulletCollision(j,i);
                }
            }
        }
        
        //Ship collison check stoner og ufo
        if (shipExplosionCounter==-1){
            // Ship collisions are skipped while a hit animation runs and during immortality, so
            // one crash cannot cost health on consecutive frames.
            if (System.currentTimeMillis()-shipTimer>immortalityTimer){
                shipCollision();
            }
        }
               
        //Indsætter ny ufo når tiden er gået - kun 1 ufo ad gangen
        if (!ufoSprite.isVisible()&&(System.currentTimeMillis()-ufoNextTimer)>(30000-levelMax*2000)){
            // A UFO spawns when none is visible and 30000-2000*levelMax ms have passed: 28000 ms
            // at level 1, 10000 ms at level 10, and with no wait from level 15.
            insertUfo();
        }
        
        //Nyt ufobullet, sker kun hvis Ufo er aktiv
        if (ufoSprite.isVisible()&&(System.currentTimeMillis()-ufoTimer)>2000&&(System.currentTimeMillis()-ufoBulletTimer)>1000){
            // A UFO fires after its first 2000 ms and then at most once per 1000 ms; a new shot
            // replaces the old one.
            newUfobullet();
        }
                
        //Flyt UFO, sker kun hvis ufo er aktiv
        if (ufoSprite.isVisible()){
            moveUfo();
        }
        
        //Flyt ufobullet, sker kun hvis bullet-sprite er aktiv
        if (ufoBulletSprite.isVisible()){
            moveUfoBullet();
        }
        
        //Ufobullet kollision med sten og skib
        if (ufoSprite.isVisible()){
            // UFO bullet hits are checked only while the UFO is visible and not exploding, the
            // ship is not exploding and the ship is past immortality.
            if (shipExplosionCounter==-1&&ufoExplosionCounter==-1){
                if (System.currentTimeMillis()-shipTimer>immortalityTimer){
                    ufoBulletCollision();   
                }                
            }
        }
        
        //Ufo-sten kollision
        if (ufoSprite.isVisible()){
            // A UFO crash into a stone is checked only when no UFO explosion is running and the
            // ship is past immortality.
            if(ufoExplosionCounter==-1&&System.currentTimeMillis()-shipTimer>immortalityTimer){
                ufoCollision();
            }
        }
        
        //Ship-Bonus collision check
        if (bonusSprite[bonusCurrent].isVisible()&&shipSprite.collidesWith(bonusSprite[bonusCurrent],true)) {
            // A bonus is collected by pixel overlap with the ship; collidesWith fails while the
            // ship is hidden.
            bonusGet();
        }
        
        //Tjekker om skibet kan genindsættes
        if (shipDestroyed&&!gameOver){
            // Reinsertion is retried every frame until the area around the ship is clear.
            checkFreespace();
        }
        
        // An uncollected bonus disappears after bonusTimer, and the stone count toward the next
        // bonus starts over.
        if (bonusSprite[bonusCurrent].isVisible()&&System.currentTimeMillis()-bonusShowTimer>bonusTimer){
            bonusSprite[bonusCurrent].setVisible(false);
            bonusStoneCount=0;
        }
        
        //Bonus til skib udløber
        if (System.currentTimeMillis()-shipShieldTimer>shipShieldTime){
            // shipShieldTimer starts at 0, so before any shield is taken this runs every frame and
            // keeps shipDamage at 34.
            shipShield=false;
            shipDamage=34;
        }
        
        // Rapid fire ends 10000 ms after its countdown starts, returning to one slot.
        if (bulletRapidFireTurnOff&&System.currentTimeMillis()-bulletRapidFireTimer>rapidFireTime){
            bulletNum=1;
            bulletRapidFireTurnOff=false;
        }
        
        // Triple shot ends 10000 ms after its countdown starts.
        if (bulletTrippleTimerOn&&System.currentTimeMillis()-bulletTrippleTimer>bulletTrippleTime){
            bulletTripple=false;
            bulletTrippleTimerOn=false;
        }
    
        }
    }
    
    //Opdaterer damagebar - ikke ideel grafik da shipDamageRgb rendres int for int
    private void updateDamageBarGfx(){
        // Each call moves shipTmpHealth one step toward shipHealt and rebuilds the whole 102x12
        // buffer. Border pixels get 0xA0FFFFFF, columns 1..shipTmpHealth get a half-transparent
        // colour, and the rest stay 0 (transparent). A negative health leaves the inside empty.
        double color=0;
        double tHealth=0;
        
        if (shipTmpHealth>shipHealt){
            shipTmpHealth--;
        }
        if (shipTmpHealth<shipHealt){
            shipTmpHealth++;
        }
        
        for (int j=0;j<12;j++){
            for (int i=0;i<102;i++){
                shipDamageRgb[j*102+i]=0;                
                if (j==0||j==11||i==0||i==101){
                    shipDamageRgb[j*102+i]=0xA0FFFFFF;
                }
                // tHealth counts filled columns in the row, and each pixel takes the colour
                // computed for the column before it. Below 50, green rises as 255*t/49 over full
                // red (t=25 gives green 130, orange). From 50 up, red falls as 255*(100-t)/50 over
                // full green, ending in pure green.
                if (j!=0&&j!=11&&i>0&&i<=shipTmpHealth){
                    shipDamageRgb[j*102+i]=(int)color;
                    tHealth++;
                    if (tHealth<50){
                        color=(tHealth/49)*(255);
                        color=0x80FF0000+((int)color)*256;
                    }
                    if (tHealth>=50){
                        color=((100-tHealth)/50)*(255);
                        color=0x80000000 | ((int)color)*256*256 | 0x0000FF00;
                    }                    
                }
            }
            // The column count restarts for each row, so every row has the same gradient.
            tHealth=0;
        }
    }
        
    /**
     * Advances the ship explosion one step per frame. Step 0 picks the small hit effect if health
     * remains, or the full explosion if not. Frames change every 3 steps (0..17). At step 15 a
     * destroyed ship vanishes and stops, and at step 54 the animation ends.
     */
    void showShipExplosion(){
        if (shipExplosionCounter==0){
            if (shipHealt>0){
                shipSmallExplosionSprite.setVisible(true);
            }else{
                explosionSprite.setVisible(true);
            }            
        }
        explosionSprite.setRefPixelPosition(shipX/100,shipY/100);
        explosionSprite.setFrame(shipExplosionCounter/3);
        shipSmallExplosionSprite.setRefPixelPosition(shipX/100,shipY/100);
        shipSmallExplosionSprite.setFrame(shipExplosionCounter/3);
        
        shipExplosionCounter++;
        // A destroyed ship is hidden and stopped at step 15 while the explosion keeps playing.
        if (shipExplosionCounter==15&&shipHealt<1){
            shipSprite.setVisible(false);
            shipShield=false;
            shipMoveX=0;
            shipMoveY=0;
        }
        // At 54 steps (18 frames of 3 steps) the animation ends. A destroyed ship costs a life,
        // may end the game, and is reset by initShip() for checkFreespace() to bring back.
        if (shipExplosionCounter==54){
            shipExplosionCounter=-1;
            explosionSprite.setVisible(false);
            shipSmallExplosionSprite.setVisible(false);
            if (shipHealt<1){
                shipDestroyed=true;
                life--;                
            }
            // With no lives left the title screen returns: the 2000 ms fire delay restarts and the
            // high-score page shows first.
            if (life==0){ //------------Gameover----------
                gameOver=true;
                firePressed=true;
                gameTimer=System.currentTimeMillis();
                highScoreTimer=gameTimer;
                highScoreMenu=true;
            }
            // firstGame goes false after the first lost ship, so later title screens show the
            // game-over banner.
            if (shipHealt<1){
                firstGame=false;
                initShip();
            }
        }
    }
    
    /**
     * Steps the small hit explosion one frame per call through 18 frames, then hides it and sets
     * the counter back to -1.
     */
    void shipShowSmallExplosion(){
        shipSmallExplosionSprite.setVisible(true);
        shipSmallExplosionSprite.setRefPixelPosition(shipX/100,shipY/100);
        shipSmallExplosionSprite.setFrame(shipSmallExplosionCounter);
        
        shipSmallExplosionCounter++;
        if (shipSmallExplosionCounter==18){
            shipSmallExplosionCounter=-1;
            shipSmallExplosionSprite.setVisible(false);
        }        
    }
    
    /**
     * Plays the 18-frame stone explosion at the current hitStone, one frame per call. stoneHit()
     * sets the counter to 0, so a new hit restarts it at the new stone.
     */
    void showSmallExplosion(){
        smallExplosionSprite.setVisible(true);
        smallExplosionSprite.setRefPixelPosition(stoneX[hitStone]/100,stoneY[hitStone]/100);
        smallExplosionSprite.setFrame(smallExplosionCounter);
        
        smallExplosionCounter++;
        if (smallExplosionCounter==18){
            smallExplosionCounter=-1;
            smallExplosionSprite.setVisible(false);
        }
    }
    
    /**
     * Advances the UFO explosion one step per frame, changing frames every 3 steps.
     */
    void showUfoExplosion(){
        if (ufoExplosionCounter==0){
            ufoExplosionSprite.setVisible(true);
        }
        ufoExplosionSprite.setRefPixelPosition(ufoX/100,ufoY/100);
        ufoExplosionSprite.setFrame(ufoExplosionCounter/3);
        
        ufoExplosionCounter++;
        // At step 15 the UFO disappears. If it had crashed into a stone that is still visible,
        // that stone breaks with ufoHitStone set, so no points are awarded.
        if (ufoExplosionCounter==15){
            if (ufoStone>-1&&stoneSprite[ufoStone].isVisible()){
                hitStone=ufoStone;
                ufoHitStone=true;
                stoneHit();
            }
            ufoStone=-1;
            ufoSprite.setVisible(false);
        }
        if (ufoExplosionCounter==54){
            ufoExplosionCounter=-1;
            ufoExplosionSprite.setVisible(false);
        }
    }
    
    private void shipMove(){
        // Keys are polled once per frame; the same state drives firing, thrust and turning.
        int keyState = getKeyStates();
        //Hvis shipAutoFire ikke er default(-1) tælles der op for at styre tid vedrørende autofire
        if (shipAutoFire!=-1){
            // shipAutoFire counts frames only once the autofire bonus has set it to 0.
            shipAutoFire++;
        }
        
        //Skyder hvis fire trykkes, eller autofire har nået et multiplum af 9, ellers nulstilles firePressed
        if ((keyState&FIRE_PRESSED)!=0||shipAutoFire%9==0){
            if (shipAutoFire!=-1){
                shipAutoFire=0;
            }
            if (!firePressed){
                int n=bullet%bulletNum; //bullet kan være for stor, når bulletNum er sat ned til 1
            
                // A slot fires only when it is free in all three rows, so a triple shot must fully
                // leave the screen before its slot is used again.
                if (!bulletSprite[0][n].isVisible()&&
                        !bulletSprite[1][n].isVisible()&&
                        !bulletSprite[2][n].isVisible()){
            
            
                    // All three rows are aimed on every shot, but rows 1 and 2 are shown only with
                    // triple shot.
                    for (int i=0;i<3;i++){
                        if (bulletTripple){
                            bulletSprite[i][n].setVisible(true);
                        }else{
                            if (i==0){
                                bulletSprite[i][n].setVisible(true);
                            }
                        }
                        bulletX[i][n]=shipX;
                        bulletY[i][n]=shipY;
                        bulletOrient[i][n]=shipOrient;
                        
                        // Side shots are 30 degrees left and right, wrapped into 0..359; for
                        // example, heading 10 gives 340 and 40.
                        if (i==1){
                            bulletOrient[i][n]-=30;
                        }
                        if (i==2){
                            bulletOrient[i][n]+=30;
                        }
                        if (bulletOrient[i][n]<0){
                            bulletOrient[i][n]=360+bulletOrient[i][n];
                        }
                        if (bulletOrient[i][n]>359){
                            bulletOrient[i][n]=bulletOrient[i][n]-360;
                        }
                        
                        bulletOrientX[i][n]=sinX[(bulletOrient[i][n]/5)];
                        bulletOrientY[i][n]=cosY[(bulletOrient[i][n]/5)];
                                        
                        // The sprite frame and transform follow shipOrient for all three rows,
                        // using the same mapping as the ship below.
                        bulletSprite[i][n].setFrame((shipOrient%90)/5);
                        switch (shipOrient/45) {
                        case 0: bulletSprite[i][n].setTransform(Sprite.TRANS_NONE); break;
                        case 1: bulletSprite[i][n].setTransform(Sprite.TRANS_MIRROR_ROT90); break;
                        case 2: bulletSprite[i][n].setTransform(Sprite.TRANS_ROT90); break;
                        case 3: bulletSprite[i][n].setTransform(Sprite.TRANS_MIRROR_ROT180); break;
                        case 4: bulletSprite[i][n].setTransform(Sprite.TRANS_ROT180); break;
                        case 5: bulletSprite[i][n].setTransform(Sprite.TRANS_MIRROR_ROT270); break;
                        case 6: bulletSprite[i][n].setTransform(Sprite.TRANS_ROT270); break;
                        case 7: bulletSprite[i][n].setTransform(Sprite.TRANS_MIRROR); break;
                        default:
                        }
                    }
                    
                    
                }
                // The slot index advances even when the shot was blocked.
                bullet++;
                if (bullet>=bulletNum){
                    bullet=0;
                }
            }
            firePressed=true;
        }else{
            firePressed=false;
        }

        // Thrust adds the heading components to the velocity each frame, clamped to ±1000 per
        // axis. At heading 90, x grows by 10 per frame, so full speed is reached after 100 frames.
        if ((keyState&UP_PRESSED)!=0){
            if (!upPressed){
            }
            upPressed=true;
            // The thrust image has the same 10-frame layout, so the frame set below still applies.
            shipSprite.setImage(thrustImg, thrustImg.getWidth()/10, thrustImg.getHeight());
            shipMoveX+=shipOrientX;
            shipMoveY-=shipOrientY;
            if (shipMoveX<-shipMoveMax){
                shipMoveX=-shipMoveMax;
            }
            if (shipMoveX>shipMoveMax){
                shipMoveX=shipMoveMax;
            }
            if (shipMoveY<-shipMoveMax){
                shipMoveY=-shipMoveMax;
            }
            if (shipMoveY>shipMoveMax){
                shipMoveY=shipMoveMax;
            }
            
        }else{
            upPressed=false;
            shipSprite.setImage(shipImg, shipImg.getWidth()/10, shipImg.getHeight());
            // Without thrust, velocity decays to 97% per frame; integer truncation toward zero
            // brings small values down to 0.
            shipMoveX=shipMoveX*97/100;
            shipMoveY=shipMoveY*97/100;
        }
        
        // Turns 8 degrees per frame at fpsRef, more when fps is lower, and never less than 1.
        int turn=(8*fpsRef/fps);
        if (turn==0){
            turn=1;
        }
        if ((keyState&RIGHT_PRESSED)!=0){
            shipOrient+=turn;
        }
        if ((keyState&LEFT_PRESSED)!=0){
            shipOrient-=turn;
        }
        // Wrapping sets 0 or 355, so headings need not be multiples of 5; table lookups use
        // shipOrient/5, which rounds down.
        if (shipOrient>359){
            shipOrient=0;
        }
        if (shipOrient<0){
            shipOrient=355;
        }
        
       // The heading components are refreshed only while turning; thrust uses the last stored
       // values.
       if ((keyState&RIGHT_PRESSED)!=0||(keyState&LEFT_PRESSED)!=0){
            shipOrientX=sinX[(shipOrient/5)];
            shipOrientY=cosY[(shipOrient/5)];
       }
       
       // (shipOrient%90)/5 picks a 0-17 step from shipSpriteSeq, and shipOrient/45 picks one of 8
       // transforms, alternating plain rotations with mirrored ones. For example, 60 degrees is
       // step 12 (image frame 6) with TRANS_MIRROR_ROT90.
       shipSprite.setFrame((shipOrient%90)/5);
       switch (shipOrient/45) {
            case 0: shipSprite.setTransform(Sprite.TRANS_NONE); break;
            case 1: shipSprite.setTransform(Sprite.TRANS_MIRROR_ROT90); break;
            case 2: shipSprite.setTransform(Sprite.TRANS_ROT90); break;
            case 3: shipSprite.setTransform(Sprite.TRANS_MIRROR_ROT180); break;
            case 4: shipSprite.setTransform(Sprite.TRANS_ROT180); break;
            case 5: shipSprite.setTransform(Sprite.TRANS_MIRROR_ROT270); break;
            case 6: shipSprite.setTransform(Sprite.TRANS_ROT270); break;
            case 7: shipSprite.setTransform(Sprite.TRANS_MIRROR); break;
            default:
        }
        
        //Bevæger rundt i World
        if (shipX/100>(screenW+((shipImg.getWidth()/10)/2))){
            // The ship wraps once it is half a frame past an edge, so it leaves fully before
            // appearing on the opposite side.
            shipX=(-((shipImg.getWidth()/10)/2))*100;
        }
        if (shipX/100<(-((shipImg.getWidth()/10)/2))){
            shipX=(screenW+((shipImg.getWidth()/10)/2))*100;
        }
        if (shipY/100>(screenH+((shipImg.getHeight())/2))){
            shipY=(-((shipImg.getHeight())/2))*100;
        }
        if (shipY/100<(-((shipImg.getHeight())/2))){
            shipY=(screenH+((shipImg.getHeight())/2))*100;
        }
        
        //fpsRef/fps skalerer bevægelsen, så skibet flytter samme distance uanset fps
        shipX+=((shipMoveX*shipMoveMultiplier)/10)*fpsRef/fps;
        // For example, a velocity of 500 at 35 fps moves 500*8/10 = 400 hundredths, 4 pixels, per
        // frame.
        shipY+=((shipMoveY*shipMoveMultiplier)/10)*fpsRef/fps;
    }
    
    //Tjekker om der er frit omkring skibets position, før det genindsættes
    private void checkFreespace(){
        // Any overlap between the probe at the ship position and a visible stone blocks
        // reinsertion this frame.
        boolean hit=false;
        
        freespaceSprite.setRefPixelPosition(shipX/100,shipY/100);
        for (int i=0;i<stoneTotal;i++){
            if (stoneSprite[i].collidesWith(freespaceSprite,true)){
                hit=true;
            }
        }
        // Once clear, the ship reappears with full health and a new immortality period.
        if (!hit){
            shipSprite.setVisible(true);
            shipTimer=System.currentTimeMillis();
            shipHealt=100;
            shipDestroyed=false; 
        }
    }
    
    //Bevæger shipbulletsne korrekt på skærmen
    private void moveShipBullet(){
        // All slots in use move, hidden ones included. Speed 100 times a -10..10 component is up
        // to 1000 hundredths, 10 pixels, per frame at fpsRef.
        for (int j=0;j<3;j++){
            for (int i=0;i<bulletNum;i++){
                // Bullets are hidden once they pass a screen edge; they do not wrap.
                bulletX[j][i]=bulletX[j][i]+(bulletOrientX[j][i]*bulletSpeed)*fpsRef/fps;
                bulletY[j][i]=bulletY[j][i]-(bulletOrientY[j][i]*bulletSpeed)*fpsRef/fps;
            
                if (bulletX[j][i]<0||bulletX[j][i]>screenW*100||
                    bulletY[j][i]<0||bulletY[j][i]>screenH*100){
                    bulletSprite[j][i].setVisible(false);                
                }
            }
        }
    }
    
    //Ship-Stone collision og ship-ufo collision
    private void shipCollision(){
               
        // Every overlapping stone breaks and costs shipDamage. The ship stays visible during the
        // loop, so crossing two stones in one frame costs two hits.
        for (int i=0;i<stoneTotal;i++){
            if (stoneSprite[i].collidesWith(shipSprite,true)){
                shipHealt-=shipDamage;
                shipExplosionCounter=0;
                hitStone=i;
                stoneHit();
            }
        }
        // A crash into a live UFO damages the ship, explodes the UFO and still awards its points:
        // 200 for type 1, 1000 for type 2.
        if (ufoSprite.collidesWith(shipSprite,true)&&ufoExplosionCounter==-1){
            shipHealt-=shipDamage;
            shipExplosionCounter=0;
            ufoExplosionCounter=0;
            switch (ufoType){
                case 1:
                    score+=ufoPoint;
                break;        
                case 2:
                    score+=1000;
                break;
            }
            updateScoreGfx();
            // Crossing extraShipVal grants one life per game; the same check follows every score
            // change.
            if (score>=extraShipVal&&!extraShip){
                life++;
                extraShip=true;
            }
        }
    }
    
    //Bullet-Stone collision og bullet-ufo collision
    private void shipBulletCollision(int j,int i){
        
        // The bullet is hidden on its first hit, and collidesWith fails for hidden sprites, so one
        // bullet breaks at most one stone.
        for (int a=0;a<stoneTotal;a++){
            if (stoneSprite[a].collidesWith(bulletSprite[j][i],true)){
                bulletSprite[j][i].setVisible(false);
                hitStone=a;
                stoneHit();
            }
        }
        // A bullet hitting a UFO that is not already exploding starts its explosion and awards 200
        // or 1000 points by type.
        if (i<bulletNum&&ufoSprite.collidesWith(bulletSprite[j][i],true)&&ufoExplosionCounter==-1){
            ufoExplosionCounter=0;
            switch (ufoType){
                case 1:
                    score+=ufoPoint;
                break;        
                case 2:
                    score+=1000;
                break;
            }
            updateScoreGfx();
            if (score>=extraShipVal&&!extraShip){
                life++;
                extraShip=true;
            }
        }
    }
    
    /**
     * Tries to spawn a UFO just past the left or right edge, heading inward, at a random height.
     */
    private void insertUfo(){
        // Left entry picks 45, 90 or 135 degrees; right entry picks 225, 270 or 315.
        int rnd=Math.abs(random.nextInt()%2)+1;
        
        switch (rnd){
            case 1:
                ufoX=-((ufo1Img.getWidth()/2)/5)*100;
                ufoOrient=Math.abs(random.nextInt()%3)*45+45;
                break;
            case 2:
                ufoX=(screenW+(ufo1Img.getWidth()/2)/5)*100;
                ufoOrient=Math.abs(random.nextInt()%3)*45+225;
                break;
            default:
        }
        // The height keeps the whole UFO on screen: from half its height up to screenH minus half
        // its height.
        ufoY=(Math.abs(random.nextInt()%(screenH-ufo1Img.getHeight()))+ufo1Img.getHeight()/2)*100;
        // Speed rises with the level: 7 at level 1, 25 at levelMax 19.
        ufoSpeed=6+levelMax;
        
        // The chance of the aiming type is levelMax in 10 because rnd is 1..10, so from level 10
        // every UFO aims.
        rnd=Math.abs(random.nextInt()%10)+1;
        if (rnd<=levelMax){
            ufoType=2;
            ufoSprite.setImage(ufo2Img, ufo2Img.getWidth()/5, ufo2Img.getHeight());
        }else{
            ufoType=1;
            ufoSprite.setImage(ufo1Img, ufo1Img.getWidth()/5, ufo1Img.getHeight());
        }
        
        // The probe is tested 40 pixels to each side of the spawn point. Any stone or ship overlap
        // cancels this attempt, and run() retries next frame because ufoNextTimer is not reset.
        boolean tHit=false;
        freespaceSprite.setRefPixelPosition(ufoX/100+40,ufoY/100);
        for (int i=0;i<stoneTotal;i++){
            if (stoneSprite[i].collidesWith(freespaceSprite,true)||shipSprite.collidesWith(freespaceSprite,true)){
                tHit=true;
            }
        }
        
        freespaceSprite.setRefPixelPosition(ufoX/100-40,ufoY/100);
        for (int i=0;i<stoneTotal;i++){
            if (stoneSprite[i].collidesWith(freespaceSprite,true)||shipSprite.collidesWith(freespaceSprite,true)){
                tHit=true;
            }
        }
        
        if (!tHit){
            ufoNextTimer=System.currentTimeMillis();
            ufoTimer=System.currentTimeMillis();
            // The turn timer is set 10000 ms back, so the first stone contact can turn the UFO at
            // once.
            ufoTurnTimer=System.currentTimeMillis()-10000;
            ufoBulletTimer=ufoTimer;
            ufoSprite.setVisible(true);
        }
    }
    
    private void moveUfo(){
        // fpsCount%3 advances the animation every third frame.
        if (fpsCount%3==0){
            //Skifter animationsframe hver 3. frame
            ufoSprite.nextFrame(); 
        }
        
        for (int a=0;a<stoneTotal;a++){           
            freespaceSprite.setRefPixelPosition(ufoX/100,ufoY/100);
            // On contact with a stone other than the last one turned from, the UFO flips its
            // vertical direction: 45 and 135 swap, and 225 and 315 swap. Level flight (90, 270)
            // picks a diagonal according to whether the stone heads between 90 and 180 degrees.
            if (ufoTurnFromStone!=a&&stoneSprite[a].collidesWith(freespaceSprite, true)&&System.currentTimeMillis()-ufoTurnTimer>4){
                ufoTurnFromStone=a;
                ufoTurnTimer=System.currentTimeMillis();
                
                switch(ufoOrient){
                    case 45:
                        ufoOrient=135;
                        break;        
                    case 90:
                        if (stoneOrient[a]>90&&stoneOrient[a]<180){
                            ufoOrient=45;
                        }else{
                            ufoOrient=135;
                        }
                        break;
                    case 135:
                        ufoOrient=45;
                        break;
                    case 225:
                        ufoOrient=315;
                        break;
                    case 270:
                        if (stoneOrient[a]>90&&stoneOrient[a]<180){
                            ufoOrient=225;
                        }else{
                            ufoOrient=315;
                        }
                        break;
                    case 315:
                        ufoOrient=225;
                        break;
                }
            }
        }

        // The UFO adds cosY to y, so 45 degrees moves right and down on screen.
        ufoOrientX=sinX[(ufoOrient/5)];
        ufoOrientY=cosY[(ufoOrient/5)];
        ufoX+=ufoOrientX*ufoSpeed*fpsRef/fps;
        ufoY+=ufoOrientY*ufoSpeed*fpsRef/fps;
        
        // The UFO ends once it is 10 pixels past a side edge; the top and bottom edges wrap.
        if (ufoX/100>(screenW+10+(ufo1Img.getWidth()/2))){
            ufoSprite.setVisible(false);
        }
        if (ufoX/100<(-(ufo1Img.getWidth()/2)-10)){
            ufoSprite.setVisible(false);
        }
        if (ufoY/100>(screenH+10+(ufo1Img.getHeight()/2))){
            ufoY=(-(ufo1Img.getHeight()/2))*100;
        }
        if (ufoY/100<(-(ufo1Img.getHeight()/2)-10)){
            ufoY=(screenH+(shipImg.getHeight()/2))*100;
        }
    }
    
    private void newUfobullet(){        
        // Type 1 shoots in one of 8 random directions, multiples of 51 degrees from 0 to 357.
        switch (ufoType){
            case 1:
                ufoBulletOrient=Math.abs(random.nextInt()%8)*51;
                ufoBulletOrientX=sinX[(ufoBulletOrient/5)];
                ufoBulletOrientY=cosY[(ufoBulletOrient/5)];
                break;
            case 2:
                //Sigter mod skibet
                int tA=shipX-ufoX;
                // Type 2 aims at the ship: the offset vector is normalised to length 10, and y is
                // negated because moveUfoBullet() subtracts it. An offset of (3000, 4000) gives
                // (6, -8). If the UFO sits exactly on the ship, tC is 0, the quotients are NaN and
                // the casts give 0, so that shot does not move.
                int tB=shipY-ufoY;
                
                double tC=Math.sqrt(tA*tA+tB*tB);
                
                ufoBulletOrientX=(int)((tA/tC)*10);
                ufoBulletOrientY=-(int)((tB/tC)*10);
                break;
        }
        // The shot starts at the UFO's position and restarts the 1000 ms fire delay.
        ufoBulletTimer=System.currentTimeMillis();
        ufoBulletSprite.setVisible(true);        
        
        ufoBulletX=ufoX;
        ufoBulletY=ufoY;
    }
    
    private void moveUfoBullet(){
        ufoBulletX+=ufoBulletOrientX*ufoBulletSpeed*fpsRef/fps;
        ufoBulletY-=ufoBulletOrientY*ufoBulletSpeed*fpsRef/fps;
            
        // The UFO bullet is hidden once it passes any screen edge.
        if (ufoBulletX<0||ufoBulletX>screenW*100||ufoBulletY<0||ufoBulletY>screenH*100){
            ufoBulletSprite.setVisible(false);
        }
    }
    
    /**
     * Records the last overlapping stone and starts the UFO explosion; showUfoExplosion() breaks
     * that stone at step 15.
     */
    private void ufoCollision(){
        
        for (int i=0;i<stoneTotal;i++){
            if (stoneSprite[i].collidesWith(ufoSprite,true)){
                ufoStone=i;
                ufoExplosionCounter=0;
            }
        }
        
    }
    
    /**
     * A UFO shot that hits a stone breaks it without awarding points and is hidden, so it breaks
     * at most one stone.
     */
    private void ufoBulletCollision(){
        for (int i=0;i<stoneTotal;i++){
            if (stoneSprite[i].collidesWith(ufoBulletSprite,true)){
                ufoBulletSprite.setVisible(false);
                hitStone=i;
                ufoHitStone=true;
                stoneHit();
            }
        }
        // A UFO shot that hits the ship costs shipDamage and starts the hit or destruction
        // animation.
        if (ufoBulletSprite.collidesWith(shipSprite,true)){
            ufoBulletSprite.setVisible(false);
            shipHealt-=shipDamage;
            shipExplosionCounter=0;

        }
    }
    
    //Bevæger asteroiderne og lader dem gå rundt om skærmkanten
    private void moveStones(){
        
        // Wrapping uses half the sprite size, so a stone leaves fully before it reappears at the
        // opposite edge.
        for (int i=0;i<stoneTotal;i++){
            int x=stoneSprite[i].getWidth()/2;
            int y=stoneSprite[i].getHeight()/2;
             if (stoneX[i]/100>(screenW+x)){
                stoneX[i]=(-x)*100;
            }
            if (stoneX[i]/100<(-x)){
                stoneX[i]=(screenW+x)*100;
            }
            if (stoneY[i]/100>(screenH+y)){
                stoneY[i]=(-y)*100;
            }
            if (stoneY[i]/100<(-y)){
                stoneY[i]=(screenH+y)*100;
            }
        }
        
        for (int i=0;i<stoneTotal;i++){
            // Stones add both components, so their headings are read with y growing downward,
            // unlike the ship.
            stoneX[i]=stoneX[i]+stoneOrientX[i]*stoneSpeed[i]*fpsRef/fps;
            stoneY[i]=stoneY[i]+stoneOrientY[i]*stoneSpeed[i]*fpsRef/fps;
        }
        
    }
       
    /**
     * Breaks stone hitStone: awards points, reveals its two children, counts toward the wave end
     * and the next bonus, and restarts the stone explosion.
     */
    private void stoneHit(){
        smallExplosionCounter=0;
        //Trin 1 - Point for den ramte asteroide
        int tPoint=0;
        int stonePlace=0;        
        stoneSprite[hitStone].setVisible(false);
        // Points by size: large 20, medium 50, small 100.
        if (stoneType[hitStone]==1){
            tPoint=20;
        }
        if (stoneType[hitStone]==2){
            tPoint=50;
        }
        if (stoneType[hitStone]==3){
            tPoint=100;
        }
        // No points when the UFO or its bullet broke the stone.
        if (!ufoHitStone){
            score+=tPoint;
            updateScoreGfx();
            if (score>=extraShipVal&&!extraShip){
                life++;
                extraShip=true;
            }
        }

        //Trin 2 Oprettelse af to nye mindre stones
        //Har stonetypen der er ramt værdien 3 springes dette trin over.        
        if (stoneType[hitStone]!=3){
            // The children of stone h are slots 2h+stoneNum and the one after. With stoneNum 4,
            // large stone 1 splits into medium slots 6 and 7, and medium stone 6 splits into small
            // slots 16 and 17, matching the layout from initStones().
            stonePlace=(hitStone+1)*2+(stoneNum-1)-1;
            for (int i=stonePlace;i<stonePlace+2;i++){
                // Each child appears 500 hundredths (5 pixels) from the parent on each axis, in a
                // random direction per axis. It keeps the heading and speed it got in
                // initStones().
                stoneX[i]=stoneX[hitStone]+(Math.abs(random.nextInt()%2)*1000-500);
                stoneY[i]=stoneY[hitStone]+(Math.abs(random.nextInt()%2)*1000-500);
                stoneSprite[i].setVisible(true);
            }
        }
        ufoHitStone=false;
        
        //Trin 3 - Check på om der er nyt level
        //------Nyt Level------------------
        stoneOnScreen--;
        // stoneOnScreen started at 7*stoneNum, so the level ends only when every stone of every
        // size is gone.
        if (stoneOnScreen==0){
            newLevel();            
        }
        
        //Trin 4 - Oprettelse af nyt bonus.
        bonusStoneCount++;
        
        // A bonus drops at the broken stone when none is showing and 8 stones have broken since
        // the last bonus event.
        if (!bonusSprite[bonusCurrent].isVisible()&&bonusStoneCount==bonusStoneNum){
            bonusShowTimer=System.currentTimeMillis();
            bonusShow();
        }
        
    }
    
    /**
     * Advances the level and prepares the next wave; the stones themselves come later from run()
     * through levelNew.
     */
    private void newLevel(){        
        level++;
        levelMax=level;
        if (level>=20){
            levelMax=19;
        }
        if (shipHealt>0){ //En eksplosion der dræber skibet skal køre færdig
            shipExplosionCounter=-1;
        }
        // Capped at 15 so 7*stoneNum stays within the 105-slot arrays.
        stoneNum++;
        if (stoneNum==16){
            stoneNum=15;
        }
        firePressed=true;
        // The wave is deferred; the UFO wait and the bonus count restart with the level.
        levelNew=true;
        levelTimer=System.currentTimeMillis();
        ufoNextTimer=levelTimer;
        bonusStoneCount=0;
    }
    
    /**
     * Picks a random type 0..4, but forces autofire (4) while the ship lacks it, so the first
     * bonus of each ship life is autofire. The bonus is placed where hitStone broke.
     */
    private void bonusShow(){
        bonusType=Math.abs(random.nextInt()%bonusNum);
        if (shipAutoFire==-1){
            bonusType=4;
        }
        bonusCurrent=bonusType;
        bonusSprite[bonusCurrent].setRefPixelPosition(stoneX[hitStone]/100,stoneY[hitStone]/100);
        bonusSprite[bonusCurrent].setVisible(true);
    }
    
    //Bonus er fanget. Point gives og bonussen aktiveres ud fra bonustypen.
    private void bonusGet(){
        // Every pickup is worth 150 points, then the effect follows bonusType.
        score+=150;
        updateScoreGfx();
        if (score>=extraShipVal&&!extraShip){
            life++;
            extraShip=true;
        }
        switch (bonusType) {
            case 0:
                // Repair adds 34 health, capped at 100.
                shipHealt+=34;
                if (shipHealt>100){
                    shipHealt=100;
                }                
                break;
            case 1:
                // Rapid fire uses 4 slots and cancels its own countdown. If triple shot is active,
                // the triple shot's 10 s countdown starts instead, so the older weapon ends once
                // the newer one is taken.
                bulletNum=4;
                bulletRapidFireTurnOff=false;
                
                if (bulletTripple){
                    bulletTrippleTimer=System.currentTimeMillis();
                    bulletTrippleTimerOn=true;
                }
                break;
            case 2:
                // Triple shot cancels its own countdown and, if rapid fire is active, starts the
                // rapid fire's countdown.
                bulletTripple=true;                
                bulletTrippleTimerOn=false;
                              
                if (bulletNum==4){
                    bulletRapidFireTimer=System.currentTimeMillis();
                    bulletRapidFireTurnOff=true;
                }                
                break;
            case 3:
                // Shield: hits cost 0 for shipShieldTime ms from now.
                shipShield=true;
                shipDamage=0;
                shipShieldTimer=System.currentTimeMillis();
                break;
            case 4:
                // Autofire starts counting at 0, which also stops bonusShow() forcing it again.
                shipAutoFire=0;
                break;
        }
        
        // The bonus is removed and the count toward the next one starts over.
        bonusSprite[bonusCurrent].setVisible(false);
        bonusShowTimer=System.currentTimeMillis();
        bonusStoneCount=0;        
    }
    
    /**
     * Renders score as six digits into pointsTxtRgb, going from place value 100000 down. For
     * example, 4570 gives 0,0,4,5,7,0.
     */
    private void updateScoreGfx(){
        int tal=score;
        int pladsVal=100000;
        
        for(int talPlads=0;talPlads<6;talPlads++){
            int ciffer=tal/pladsVal;
            tal-=ciffer*pladsVal;
            pladsVal/=10;
            
            //Cifferets pixels kopieres fra talTxtRgb til pointsTxtRgb
            
            for (int h=0;h<talTxtImg.getHeight();h++){
                for (int w=0;w<talTxtImg.getWidth()/10;w++){
                    // Each pixel is copied from digit ciffer of the strip into cell talPlads. The
                    // source row stride is the full strip width (110) and the destination stride
                    // is six digit widths (66); digit d starts at column d*11.
                    pointsTxtRgb[w+talPlads*talTxtImg.getWidth()/10+h*talTxtImg.getWidth()/10*6]=talTxtRgb[w+ciffer*talTxtImg.getWidth()/10+h*talTxtImg.getWidth()];                
                }
            }
        }
        
    }
    
    
}
