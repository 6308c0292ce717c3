/*
 * Decides one move of a card game for the seat at agentIndex, on a worker thread. The owner calls
 * start, then setCommand with a command code. run wakes, dispatches on agentCommand to one plan
 * method, and that method reads the shared gameState array, Board flags, bids and scores, and Deck
 * queries. It then writes a bid or flag, or moves a Card. Every plan ends in finish or standBy,
 * which set agentMode and close the alterPause gate, so the owner learns the outcome through
 * takeMode. The public int arrays are scratch buffers that the plans and helpers overwrite on each
 * call. agentTarget alone carries a play stage from one planPlayCard pass to the next.
 */
package unnamed;

public final class UnitAgent implements Runnable
{
    // constants -------------------
    private final static int A_NONE = 0;
    private final static int A_PLAY = 1;
    private final static int A_WAIT = 2;
    private final static int A_STOP = 3;
    
    // commands
    private final static int A_REDEAL = 2;
    private final static int A_BID = 3;
    private final static int A_TALON = 4;
    private final static int A_PASS_CARDS = 5;
    private final static int A_PLAY_CARD = 6;
    private final static int A_RAISE = 8;
    
    // agent index and its side
    private int agentIndex;
    /**
     * side is always agentIndex + 1. Deck owner arguments and the Card.setLocation target use
     * side, while Board calls and comparisons with gameState slots use agentIndex.
     */
    private int side;
    
    /**
     * Written under the monitor by setCommand and reset, and read by run after its wait returns,
     * so the worker sees the latest value set before the gate opened.
     */
    private int agentCommand = 0;
    private int agentMode = 0;
    
    private Thread agentThread = null;
    /**
     * The gate run waits on. true lets the worker run exactly one plan; finish, standBy, pause and
     * reset set it back to false.
     */
    private boolean alterPause = false;
    
    // state informations
    private Board board;
    /**
     * Slots read here: 0, 1, 2 and 3 are agent indices compared with agentIndex or passed to
     * Board. 4 is a lane that counts only from 1 to 4. 6 is a round number whose previous round is
     * gameState[6] - 1. 7 is tested against zero in planPlayCard.
     */
    public int[] gameState;
    /**
     * Scratch reference reused by several plans and helpers. It holds whatever card the last
     * lookup returned and carries no meaning between calls.
     */
    private Card trackedCard = null;
    /**
     * Slot 0 holds the stage planPlayCard carries between passes (0 none, 1 to 4 staged). Slot 1
     * holds the lane it aims at.
     */
    public int[] agentTarget = {0, 0};
    
    // time delay
    private int waitTime = 20;
    
    // references to main game objects
    private MainCanvas canvas;
    private Deck cardSet;
    private Profile profile;
    
    // temporarily storage
    public int[] laneCounts = new int[5];
    public int[] handCounts = new int[5];
    public int[] occupied = new int[5];
    public int[] marriages = new int[5];
    public int[] scores = new int[5];
    public int[] weights = new int[5];
    /**
     * Filled by computeLaneFlags: slot 0 is a count of own cards, slot 1 is a lane, and
     * cheapestLane skips the lane in slot 1.
     */
    public int[] reserve = new int[2];
    public int[] priority = new int[5];
    // ---
    public int[] tempScores = new int[5];
    public int[] costs = new int[5];
    public int[] deltas = new int[5];
    public int[] bestCosts = new int[5];
    public int[] lowestRanks = new int[6];
    
    
    public UnitAgent(int index,
            final Board board,
            int[] gameState,
            Deck cardSet,
            MainCanvas canvas,
            Profile profile)
    {
        agentIndex = index;
        // Own cards are addressed as owner agentIndex + 1. For example, agent 0 reads its hand
        // with owner 1.
        side = index + 1;
        
        // The array is held by reference, so writes by its owner are seen on every pass.
        this.board = board;
        this.gameState = gameState;
        this.cardSet = cardSet;
        this.canvas = canvas;
        this.profile = profile;
    }
    
    // commence thread
    public final boolean start()
    {
        boolean started = true;
        try
        {
            // The new thread runs run. A failure to start is reported by returning false instead
            // of letting the exception escape.
            agentThread = new Thread(this);
            agentThread.start();
        }
        catch (IllegalThreadStateException ex)
        {
            started = false;
        }
        catch (IllegalArgumentException ex)
        {
            started = false;
        }
        // Closes the gate so the new worker blocks in run's wait loop until setCommand calls
        // interpret.
        pause();
        return started;
    }
    
    /**
     * Stores the command and marks the mode busy, then opens the gate. All three happen under the
     * monitor the worker waits on, so the worker sees them together.
     */
    public final synchronized void setCommand(int cmd)
    {
        agentCommand = cmd;
        agentMode = A_PLAY;
        interpret();
    }
    public final synchronized void reset()
    {
        // notifyAll runs before alterPause is cleared, but the worker cannot re-test the gate
        // until this method releases the monitor. It then reads false and waits again.
        agentCommand = A_NONE;
        agentMode = A_NONE;
        notifyAll();
        alterPause = false;
    }
    private synchronized void interpret()
    {
        // Opens the gate and wakes the worker. Only setCommand calls this.
        alterPause = true;
        notifyAll();
    }
    private synchronized void pause()
    {
        alterPause = false;
    }
    public final synchronized void finish()
    {
        // Marks the pass done and closes the gate, so run goes back to waiting once the plan that
        // called this returns.
        agentMode = A_STOP;
        notifyAll();
        alterPause = false;
    }
    private synchronized void standBy()
    {
        // Ends the pass like finish but leaves mode A_WAIT, which takeMode returns without
        // consuming.
        agentMode = A_WAIT;
        alterPause = false;
    }
    public final void clearTarget()
    {
        for (int i=0; i<agentTarget.length; i++)
            agentTarget[i] = 0;
        // Zeroes both target slots, ending any stage planPlayCard kept in agentTarget, then drops
        // the command.
        reset();
    }
    
    // returns the mode; a finished mode is consumed
    public final synchronized int takeMode()
    {
        // A_STOP is returned once and then turned to A_NONE, so a second poll after a single
        // finish reads A_NONE. Other modes are returned unchanged on every poll.
        int mod = agentMode;
        if (agentMode == A_STOP)
            agentMode = A_NONE;
        return mod;
    }
    
    // return true if agent not make action
    public final synchronized boolean isIdle()
    {
        // An AI level of 0 for this agent counts as idle. Every plan then uses fixed checks only
        // and never calls evaluate.
        if (profile.getCurrentAi(agentIndex ) == 0)
            return true;
        return false;
    }
    
    // ------------------
    // action thread
    public final void run()
    {
        // Each pass sleeps waitTime (20 ms), blocks until alterPause is true, then runs the plan
        // for agentCommand. Each plan closes the gate before it returns, so one setCommand yields
        // one plan call.
        while (true)
        {
            try
            {
                Thread.sleep(waitTime);
                synchronized (this)
                {
                    while (!alterPause)
                        wait();
                }
            }
            catch (InterruptedException ex) {}
            
            // use action here
            if (agentCommand == A_REDEAL)
                planRedeal();
            
            else if (agentCommand == A_BID)
                planBid();
              
            else if (agentCommand == A_PASS_CARDS)
                planPassCards();
            
            else if (agentCommand == A_TALON)
                planTalon();
            
            else if (agentCommand == A_RAISE)
                planRaise();
            
            else if (agentCommand == A_PLAY_CARD)
                planPlayCard();
        }
    }
    
    // setup redeal at the deal
    private void planRedeal()
    {
        // four nines in hand
        boolean fourNines = false;
        // Rule 403 triggers only on exactly four type 1 cards in this side's zone 1. Three or five
        // do not count.
        if (profile.isRuleOn(403) &&
                cardSet.countCards(1, 0, 1, side) == 4)
            fourNines = true;
        
        // too few points in hand
        boolean fewPoints = false;
        // Example of the sum: if findByRank returns cards worth 11, 10 and 0 points and nothing
        // else, points is 21, compared against ruleValue(401).
        int points = 0;
        // Sums one card per value, from MAX_RANK down to MIN_RANK, as returned by findByRank.
        // The total is compared with rule 401's value.
        for (int i=Deck.MAX_RANK; i>=Deck.MIN_RANK; i--)
        {
            trackedCard = cardSet.findByRank(i, 0, 0, 1, side, 0);
            if (trackedCard != null)
                points += trackedCard.getPoints();
        }
        if (profile.isRuleOn(401) && points < profile.ruleValue(401))
            fewPoints = true;
        
        // restrict pointing action to leader
        boolean restrictCheck = true;
        // Without rule 404 every agent may proceed. With it, only the agent whose index is in
        // gameState[0] may.
        if (profile.isRuleOn(404))
        {
            if (gameState[0] == agentIndex)
                restrictCheck = true;
            else
                restrictCheck = false;
        }
        
        // With no action left, the decision rests on the redeal checks alone. Otherwise it also
        // needs more than one pending action and evaluate(false) below 100.
        if (isIdle())
        {
            if ((fourNines || fewPoints) && restrictCheck)
            {
                // Flags 4096 and 8192 record which redeal reason held, each written as true or
                // false. The other branch sets flag 2048 instead.
                board.setFlag(agentIndex, 4096, fourNines);
                board.setFlag(agentIndex, 8192, fewPoints);
                standBy();
            }
            else
            {
                board.setFlag(agentIndex, 2048, true);
                finish();
            }
            return;
        }
        else
        {
            boolean readyToFight = false;
            // A potential score under 100 makes the agent willing to redeal. For example,
            // evaluate(false) returning 95 sets readyToFight, and 100 does not.
            if (100 > evaluate(false))
                readyToFight = true;
            
            // proceed to redeal if more than one action is pending
            // options is open only if there is a redeal reason
            if (profile.getCurrentAi(agentIndex) > 1 && (fourNines || fewPoints) &&
                    readyToFight && restrictCheck)
            {
                board.setFlag(agentIndex, 4096, fourNines);
                board.setFlag(agentIndex, 8192, fewPoints);
                standBy();
            }
            else
            {
                board.setFlag(agentIndex, 2048, true);
                finish();
            }
        }
    }
    
    // setup bid
    private void planBid()
    {
        // pass if action end
        if (board.hasFlag(agentIndex, 16384))
        {
            finish();
            return;
        }
        
        // stop bidding once the round score reaches the rule value
        if (profile.isRuleOn(200) &&
                profile.ruleValue(200) >= board.getScore(agentIndex, gameState[6] - 1))
        {
            // This branch runs when ruleValue(200) is at least the score from the previous round.
            // Flag 16384 then marks the agent as out, and the first check of later calls ends them
            // at once.
            board.setFlag(agentIndex, 16384, true);
            finish();
            return;
        }
        
        if (!profile.isRuleOn(501) &&
                canvas.bidLimit(side) <=
                board.getBid(gameState[0]) )
        {
            // Without rule 501, bidding stops once the bid held by gameState[0] already reaches
            // canvas.bidLimit for this side.
            board.setFlag(agentIndex, 16384, true);
            finish();
            return;
        }
        
        // action here
        if (isIdle())
        {
            // An idle agent does not bid here; it leaves with mode A_WAIT.
            standBy();
            return;
        }
        else
        {
            if (!board.hasFlag(agentIndex, 16384))
            {
                // expected score
                int score = evaluate(false);
                // leader's bid
                int leaderScore = board.getBid(gameState[0]);
                
                // check whether one of the next players holds the round flag
                int leaderDistance = 0;
                // The two agents reached by nextPlayer from agentIndex + 1 and + 2. Flag 65536
                // from the previous round counts only for one that has not passed.
                int nextOne = MainCanvas.nextPlayer(agentIndex + 1);
                int nextTwo = MainCanvas.nextPlayer(agentIndex + 2);
                // Both branches set the same value, so leaderDistance only records whether either
                // of the two agents met the test.
                if (!board.hasFlag(nextOne, 16384) &&
                        board.hasRoundFlag(nextOne, gameState[6] - 1, 65536))
                    leaderDistance = 1;
                else if (!board.hasFlag(nextTwo, 16384) &&
                        board.hasRoundFlag(nextTwo, gameState[6] - 1, 65536))
                    leaderDistance = 1;
                
                // this agent held the round flag in the last two rounds
                boolean borderDistance = false;
                // The gameState[6] - 2 >= 0 test keeps the older round index from going negative
                // before two rounds exist.
                if (gameState[6] - 2 >= 0 &&
                        board.hasRoundFlag(agentIndex, gameState[6] - 1, 65536) &&
                        board.hasRoundFlag(agentIndex, gameState[6] - 2, 65536))
                    borderDistance = true;
                
                // every lane holds a single card of type 5 or 4
                int coveredLanes = 0;
                // A lane counts when it holds exactly one type 5 or exactly one type 4 of this
                // side. All four lanes plus at least one type 6 make allLanesReady.
                boolean allLanesReady = false;
                for (int i=1; i<=4; i++)
                    if (cardSet.countCards(5, i, 1, side) == 1 ||
                        cardSet.countCards(4, i, 1, side) == 1)
                        coveredLanes++;
                if (coveredLanes == 4 &&
                        cardSet.countCards(6, 0, 1, side) >= 1)
                    allLanesReady = true;
                
                // add chance calculate from theese factors
                int chanceRate = 0;
                // Example: score 100 against a leader bid of 110 at AI level 2 gives 100 + 45 =
                // 145 > 110, so chanceRate is 1. With allLanesReady and a random 1 it drops back
                // to 0, and the agent passes.
                if (score > leaderScore)
                    chanceRate++;
                else if (profile.getCurrentAi(agentIndex) > 1 && score + 45 > leaderScore)
                    chanceRate++;
                if (allLanesReady && canvas.randomRange(0, 1) == 1)
                    chanceRate--;
                // The defence bid of 120 takes precedence over chanceRate, but only while both the
                // agent's expected score and the leader's bid are under 120.
                if ((leaderDistance != 0 || borderDistance) && score < 120 && leaderScore < 120)
                {
                    // set leader defence value
                    board.setBid(agentIndex, 120);
                }
                else if (chanceRate > 0)
                    board.setBid(agentIndex, board.getBid(gameState[0]) + 5);
                else
                    board.setFlag(agentIndex, 16384, true);
            }
        }
        // Reached after any bid or pass decision, and also when flag 16384 was already set.
        finish();
    }
    
    // setup redeal at the talon
    private void planTalon()
    {
        boolean twoNines = false;
        // Rule 402 counts type 1 cards in zone 8 with owner 0, not in this side's hand.
        if (profile.isRuleOn(402) &&
                cardSet.countCards(1, 0, 8, 0) >= 2)
            twoNines = true;
        
        boolean fewTalonPoints = false;
        // The talon point sum is taken only under rule 400. Without it fewTalonPoints stays false.
        if (profile.isRuleOn(400))
        {
            int points = 0;
            for (int i=Deck.MAX_RANK; i>=Deck.MIN_RANK; i--)
            {
                // Same sum as in planRedeal, taken over zone 8 with owner 0.
                trackedCard = cardSet.findByRank(i, 0, 0, 8, 0, 0);
                if (trackedCard != null)
                    points += trackedCard.getPoints();
            }
            if (points < profile.ruleValue(400) )
                fewTalonPoints = true;
        }
        
        if (isIdle())
        {
            // Both flags are written with the computed value even when false, so a result from an
            // earlier round is overwritten.
            board.setFlag(agentIndex, 536870912, twoNines);
            board.setFlag(agentIndex, 268435456, fewTalonPoints);
            
            if (twoNines || fewTalonPoints)
                standBy();
            else
                finish();
        }
        else
        {
            boolean readySnipe = false;
            // Example: a bid of 120 against a duel evaluation of 100 sets readySnipe. The redeal
            // then goes ahead only if one of the talon reasons also holds.
            if (this.board.getBid(agentIndex) > evaluate(true))
                readySnipe = true;
            
            board.setFlag(agentIndex, 536870912, twoNines);
            board.setFlag(agentIndex, 268435456, fewTalonPoints);
            
            if ((twoNines || fewTalonPoints) && readySnipe)
                standBy();
            else
                finish();
        }
    }
    
    // setup passed cards - - - - - - - - - - - - - - - - - - - - - - - - - -
    private void planPassCards()
    {
        // An idle agent passes no cards here and leaves with mode A_WAIT.
        if (isIdle())
        {
            standBy();
            return;
        }
        
        // on the barrel in the last round
        boolean onBarrel = board.hasRoundFlag(agentIndex, gameState[6] - 1, 65536);
        
        // laneCounts gets the non-linear lane counts and occupied gets the lane numbers of lanes
        // holding one type 4 and one type 5, with occupied[0] as their count.
        countLanes(1, side, false, laneCounts);
        markLanes(1, side, occupied);
        
        // four aces with a ten under rule 502
        boolean fourAces = false;
        // Counts all four type 6 cards of this side, plus at least one type 2.
        if (profile.isRuleOn(502) &&
                cardSet.countCards(6, 0, 1, side) == 4 &&
                cardSet.countCards(2, 0, 1, side) > 0)
            fourAces = true;
        
        // calculate potential score
        boolean readyAttackPlan = false;
        // Only marked lanes are scored. Example: a marked lane holding types 6 and 2 scores 4 and
        // sets readyAttackPlan; types 3 and 1 alone score 2.
        fill(scores, 0);
        // calculate score per lane
        for (int i=1; i<=4; i++)
        {
            if (occupied[i] != 0)
            {
                // 2 from type 6/2 card, 1 from type 3/1 card
                if (cardSet.find(6, i, 1, side, 0, 0) != null)
                     scores[i] += 2;
                if (cardSet.find(2, i, 1, side, 0, 0) != null)
                      scores[i] += 2;
                if (cardSet.find(3, i, 1, side, 0, 0) != null)
                      scores[i] += 1;
                if (cardSet.find(1, i, 1, side, 0, 0) != null)
                      scores[i] += 1;
                if (scores[i] >= 4)
                    readyAttackPlan = true;
            }
        }
        boolean readySuicidePlan = false;
        // The suicide plan needs at least 8 counted cards summed over the four lanes.
        if (laneCounts[0] >= 8)
            readySuicidePlan = true;
        
        
        boolean readyOpenPlan = false;
        int next = MainCanvas.nextPlayer(agentIndex + 1);
        int under = MainCanvas.nextPlayer(agentIndex + 2);
        // Rule 203 reads a counter of flag 131072 equal to 2 on either following agent. Rule 202
        // instead needs that flag in both of the last two rounds on the same agent.
        if (profile.isRuleOn(203) && (
                board.getCounter(next, 131072) == 2 ||
                board.getCounter(under, 131072) == 2))
            readyOpenPlan = true;
        else if (profile.isRuleOn(202) &&
                 (gameState[6] - 2 >= 0) && (
                 (board.hasRoundFlag(next, gameState[6]-1, 131072) &&
                 board.hasRoundFlag(next, gameState[6]-2, 131072)) ||
                 (board.hasRoundFlag(under, gameState[6]-1, 131072) &&
                 board.hasRoundFlag(under, gameState[6]-2, 131072))
                 ))
            readyOpenPlan = true;
        
        
        // The fill plan is the default. Only the suicide checks below can turn it off.
        boolean readyFillPlan = true;
        int expect = evaluate(false);
        boolean readyRecoverPlan = false;
        // Recovery is needed when the expected score is below the agent's own bid.
        if (expect < board.getBid(agentIndex))
            readyRecoverPlan = true;
        
        // Example: with laneCounts[0] of 8, an expected 125 and readyOpenPlan, the fill plan is
        // dropped and the balancing branch runs instead.
        if (readySuicidePlan)
        {
            if (readyRecoverPlan)
                readyFillPlan = false;
            else if (expect > 120 && expect < 130 && readyOpenPlan)
                readyFillPlan = false;
        }
        
        
        boolean readyGiveUp = false;
        // The give-up balance is scored only when no lane counts at all or the agent is behind its
        // bid.
        if (laneCounts[0] == 0 || readyRecoverPlan)
        {
            boolean openWithhold = true;
            boolean exactRule = profile.isRuleOn(201);
            int balance = 0;
            
            // Under rule 103, once flag 32768 has been counted three times for this agent, give-up
            // is withheld.
            if (profile.isRuleOn(103) && board.getCounter(agentIndex, 32768) >= 3)
                openWithhold = false;
            
            // Rule 100 fixes the owed amount at 120 in place of the agent's bid.
            int owe = board.getBid(agentIndex);
            if (profile.isRuleOn(100))
                owe = 120;
            int nextAgent = MainCanvas.nextPlayer(agentIndex + 1);
            int underAgent = MainCanvas.nextPlayer(agentIndex + 2);
            
            if (board.hasRoundFlag(nextAgent, gameState[6]-1, 65536) ||
                    board.hasRoundFlag(underAgent, gameState[6]-1, 65536))
                balance += 2;
            
            // Example: a following agent with 495 points and owe 120 gives 495 + 60 = 555, adding
            // 1 under rule 201.
            if (exactRule &&
                    (board.getScore(nextAgent, gameState[6]-1) + owe / 2 == 555 ||
                    board.getScore(underAgent, gameState[6]-1) + owe / 2 == 555))
                balance++;
            
            if (onBarrel)
                balance++;
            
            // Half the owed amount pushing either following agent to 880 or more lowers the
            // balance by 2.
            if (board.getScore(nextAgent, gameState[6]-1) + owe / 2 >= 880 ||
                    board.getScore(underAgent, gameState[6]-1) + owe / 2 >= 880)
                balance -= 2;
            
            if (exactRule &&
                    board.getScore(agentIndex, gameState[6]-1) - board.getBid(agentIndex) == 555)
                balance -= 2;
            
            // expect is reused to hold the shortfall to the bid. Example: bid 120 with expected
            // 105 gives 15, inside 1 to 19, so the balance drops by 2.
            if (laneCounts [0] > 0 && occupied[0] > 0)
            {
                expect = board.getBid(agentIndex) - expect;
                if (expect > 0 && expect < 20)
                    balance -= 2;
            }
            
            // A balance of zero or more opens the give-up plan, unless rule 103 withholds it once
            // flag 32768 has been counted three times.
            if (openWithhold && balance >= 0)
                readyGiveUp =  true;
            else if (openWithhold && balance == 0 && canvas.randomRange(0, 1) == 0)
                readyGiveUp = true;
        }
        
        // launch the give-up if true, it is the highest priority
        if (readyGiveUp)
        {
            // This is the same flag 32768 that getCounter reads for rule 103 above.
            board.setFlag(agentIndex, 32768, true);
            // Give-up ends with standBy, not finish, and moves no cards.
            standBy();
            return;
        }
        // else 2 : deploy the lowest cards lane by lane
        else if (readyFillPlan)
        {
            // next player location
            int boardCounter = 1;
            
            // Only marked lanes get a priority, so the pruning below can clear only lanes that
            // markLanes set.
            fill(priority, 0);
            for (int i=1; i<=4; i++)
            {
                if (occupied[i] > 0)
                {
                    priority[i] += cardSet.countCards(6, i, 1, side);
                    priority[i] += scores[i];
                    priority[i] += i;
                }
            }
            
            // Pruning applies with two occupied lanes and no attack plan, or with more than two.
            // Priority is type 6 count + score + lane number; occupied lanes below 4 are released.
            // Example: lane 2 with score 1 and no type 6 gives 3 and is dropped; lane 3 with score
            // 1 gives 4 and stays.
            if ((occupied[0] == 2 && !readyAttackPlan) || occupied[0] > 2)
            {
                // Each cleared lane also lowers occupied[0], which keepKingsQueens and later cost
                // sums read.
                for (int i=1; i<=4; i++)
                {
                    if (occupied[i] > 0 && priority[i] < 4)
                    {
                        // reset lane for deployment
                        occupied[i] = 0;
                        occupied[0]--;
                        scores[i] = 0;
                        priority[i] = 0;
                    }
                }
            }
            
            boolean keepAces = false;
            boolean keepTens = false;
            boolean keepKingsQueens = false;
            
            // Each pass moves one own card to zone 32. The loop stops when countCards(0, 0, 32, 0)
            // reads 2.
            while (cardSet.countCards(0, 0, 32, 0) != 2)
            {
                // The keep rules are recomputed each pass because the previous pass may have moved
                // one of the counted cards.
                if (fourAces || cardSet.countCards(6, 0, 1, side) <= 1)
                    keepAces = true;
                if (fourAces && cardSet.countCards(2, 0, 1, side) <= 1)
                    keepTens = true;
                if (!fourAces &&
                        occupied[0] == 1 &&
                        cardSet.countCards(5, 0, 1, side) +
                        cardSet.countCards(4, 0, 1, side) == 2)
                    keepKingsQueens = true;
                
                // Example: marked lane 3 with laneCounts 1 and score 2 costs 2 + 3 + 2 = 7,
                // because occupied holds the lane number. A lane with no own cards costs 100.
                fill(costs, 0);
                for (int i=1; i<=4; i++)
                {
                    if (cardSet.countCards(0, i, 1, side) == 0)
                        costs[i] = 100;
                    else
                    {
                        costs[i] += laneCounts[i] * 2;
                        costs[i] += occupied[i];
                        costs[i] += scores[i];
                        if (cardSet.countCards(5, i, 1, side) +
                            cardSet.countCards(4, i, 1, side) == 1)
                            costs[i]++;
                        // An unmarked lane with cards beyond its counted ones gets 2 off, which
                        // makes it cheaper to give from.
                        if (occupied[i] == 0 &&
                                cardSet.countCards(0, i, 1, side) - laneCounts[i] > 0)
                            costs[i] -= 2;
                    }
                }
                
                // cheapest lane will must be tested (whether it is selected or declined)
                boolean testDeploy = false;
                while (!testDeploy)
                {
                    // The strict less-than keeps the lowest-numbered lane on ties. Example: costs
                    // 5, 5, 7, 100 pick lane 1.
                    int chkLane = 1;
                    int chkValue = costs[chkLane];
                    for (int i=1; i<=4; i++)
                    {
                        if (costs[i] < chkValue)
                        {
                            chkLane = i;
                            chkValue = costs[chkLane];
                        }
                    }
                    
                    // Guards a lane of exactly two cards holding one type 2 and one type 5 or type
                    // 4. That type 5 or type 4 is then kept back.
                    boolean guardTen = false;
                    if (cardSet.countCards(5, chkLane, 1, side) +
                        cardSet.countCards(4, chkLane, 1, side) == 1 &&
                        cardSet.countCards(0, chkLane, 1, side) == 2 &&
                        cardSet.countCards(2, chkLane, 1, side) == 1)
                        guardTen = true;
                    
                    // select smallest allowed card of the lane
                    for (int i=Deck.MIN_RANK; i<=Deck.MAX_RANK; i++)
                    {
                        trackedCard = cardSet.findByRank(i, 0, chkLane, 1, side, 0);
                        if (trackedCard == null)
                            continue;
                        if (keepAces && trackedCard.getRank() == 6)
                            continue;
                        if (keepKingsQueens &&
                            (trackedCard.getRank() == 5 ||
                             trackedCard.getRank() == 4))
                            continue;
                        if (keepTens && trackedCard.getRank() == 2)
                            continue;
                        if (guardTen && 
                               (trackedCard.getRank() == 5 || 
                                trackedCard.getRank() == 4)
                                )
                            continue;
                        
                        testDeploy = true;
                        // The first card goes to owner nextPlayer(agentIndex + 1) + 1 and the
                        // second to nextPlayer(agentIndex + 2) + 1.
                        trackedCard.setLocation(32,
                                MainCanvas.nextPlayer(agentIndex + boardCounter) + 1);
                        // lift to screen
                        trackedCard.setFlag(Card.MOVING, true);
                        // Under rule 2, only cards now owned by owner 1 are shown face up.
                        if (profile.isRuleOn(2))
                        {
                            if (trackedCard.getOwner() != 1)
                                trackedCard.setFlag(Card.FACE_UP, false);
                            else
                                trackedCard.setFlag(Card.FACE_UP, true);
                        }
                        else
                            trackedCard.setFlag(Card.FACE_UP, true);
                        // Only the first move changes boardCounter, so every later move also
                        // targets agentIndex + 2.
                        if (boardCounter == 1)
                            boardCounter = 2;
                        
                        break;
                    }
                    // A lane with no allowed card is priced out at 100, and the cheapest-lane
                    // search runs again.
                    if (!testDeploy)
                        costs[chkLane] = 100;
                }
            }
        }
        // else 3 : deploy lowest cards of the lane with least delta
        else
        {
            // next player location
            int boardCounter = 1;
        
            // balance lanes
            fill(deltas, 0);
            // deltas are cleared only once, before this loop, so each pass adds to the values from
            // the passes before it.
            while (cardSet.countCards(0, 0, 1, side) > 8)
            {
                for (int i=1; i<=4; i++)
                {
                    if (laneCounts[i] >= 4)
                        deltas[i]++;
                    if (laneCounts[i] == 3 && cardSet.countCards(5, i, 1, side) == 0)
                        deltas[i]--;
                    // Each own card beyond the counted ones lowers the delta by 3. Example: 5
                    // cards with laneCounts 2 takes 9 off.
                    deltas[i] -= (cardSet.countCards(0, i, 1, side) - laneCounts[i]) * 3;
                    // A lane with no own cards left is never picked.
                    if (cardSet.countCards(0, i, 1, side) == 0)
                        deltas[i] = 100;
                }
                
                // select which one to deploy
                int chkLane = 1;
                int chkValue = deltas[chkLane];
                for (int i=1; i<=4; i++)
                    if (deltas[i] < chkValue)
                    {
                        chkLane = i;
                        chkValue = deltas[chkLane];
                    }
                
                // The lowest card of the least-delta lane is moved to zone 32, using the same
                // target and face rules as the fill plan.
                trackedCard = cardSet.findLowest(chkLane, 1, side);
                trackedCard.setLocation(32,
                        MainCanvas.nextPlayer(agentIndex + boardCounter) + 1);
                trackedCard.setFlag(Card.MOVING, true);
                if (profile.isRuleOn(2))
                {
                    if (trackedCard.getOwner() != 1)
                        trackedCard.setFlag(Card.FACE_UP, false);
                    else
                        trackedCard.setFlag(Card.FACE_UP, true);
                }
                else
                    trackedCard.setFlag(Card.FACE_UP, true);
                if (boardCounter == 1)
                    boardCounter = 2;
            }
        }
        finish();
    }
    
    // setup raise
    private void planRaise()
    {
        // An idle agent does not raise here; it leaves with mode A_WAIT.
        if (isIdle())
        {
            standBy();
            return;
        }
        
        // Flag 33554432 skips the rate calculation, leaving the bid untouched.
        if (!board.hasFlag(agentIndex, 33554432))
        {
            // on the barrel in the last round
            boolean onBarrel = board.hasRoundFlag(agentIndex,
                    gameState[6] - 1, 65536);
            
            // restriction rule
            int borderRate = 880 -
                             board.getScore(agentIndex,
                             gameState[6] - 1);
            // hopeRate is the target the barrel branch lifts the rate to, 120 or 125 under rule 3.
            int hopeRate = 120;
            if (profile.isRuleOn(3))
                hopeRate = 125;
            // Without rule 201, speedRate stays at 1000, which the rounded rate is then not
            // expected to match.
            int speedRate = 1000;
            if (profile.isRuleOn(201))
                speedRate = Math.abs(profile.ruleValue(201) -
                        board.getScore(agentIndex, gameState[6] - 1));
            
            
            // calculate rate based last rate and evaluator recommendation
            int bid = canvas.bidLimit(side);
            // The rate and the evaluation are compared for the agent in gameState[1].
            int rateLast = board.getBid(gameState[1]);
            int attack = evaluate(false);
            // Example: rateLast 110 and attack 117 give 117, which becomes 115 after rounding down
            // to a multiple of 5.
            int newRate = Math.max(rateLast, attack);
            // With no type 6 in hand and rule 500 off, the new rate is just the last rate, and the
            // branches below decide from that.
            if (profile.isRuleOn(500) || cardSet.countCards(6, 0, 1, side) != 0)
                newRate -= newRate % 5;
            else
                newRate = rateLast;
            
            if (onBarrel)
            {
                // Example continued: on the barrel, 120 - 115 = 5 <= 10, so a computed
                // bid of at least 120 lifts the rate to 120.
                if (hopeRate > newRate && (hopeRate - newRate) <= 10 && bid >= hopeRate)
                    newRate = hopeRate;
                else if (rateLast >= hopeRate)
                    // repeat last rate
                    newRate = rateLast;
                else if (rateLast < hopeRate && newRate >= hopeRate)
                    newRate = hopeRate;
            }
            else if (newRate > borderRate)
            {
                // Example: a previous score of 800 gives a border of 80. A rate above it falls
                // back to 80, or to rateLast if that is already at least 80.
                if (rateLast >= borderRate)
                    newRate = rateLast;
                else
                    newRate = borderRate;
            }
            else if (newRate == speedRate)
            {
                // When the rate lands exactly on speedRate, it is moved 5 away: down if above the
                // last rate, otherwise up while below the bid limit.
                if (newRate > rateLast)
                    newRate -= 5;
                else if (newRate < bid)
                    newRate += 5;
            }
            
            // safety check
            if (newRate < rateLast)
                newRate = rateLast;
            
            // The rate never falls below the last one. Both are read and written for the agent in
            // gameState[1], not for agentIndex.
            board.setBid(gameState[1], newRate);
        }
        // The bid for gameState[1] has been written unless flag 33554432 was set.
        finish();
    }
    
    
    // setup card play
    private void planPlayCard()
    {
        int split;
        // For values 0 to 2, split is the distance from gameState[2] forward to gameState[1] modulo
        // 3. Example: 0 and 2 give 1; 2 and 0 give 2.
        if (gameState[1] >= gameState[2])
            split = gameState[1] - gameState[2];
        else
            split = 3 -
                    (gameState[2] - gameState[1]);
        
        // Linear counts skip the trump lane and count own cards that beat the opponents' cards in
        // the same lane.
        countLanes(1, side, true, laneCounts);
        // reserve[0] counts own trump cards held in unbroken order, and reserve[1] is the trump
        // lane.
        computeLaneFlags(side, reserve);
        // Values above 4 become 0, meaning no trump lane.
        int trump = gameState[4];
        if (trump > 4)
            trump = 0;
        
        if (isIdle())
        {
            standBy();
            return;
        }
        
        Card hand = null;
        // occupied marks lanes holding one type 4 and one type 5. fillLaneScores then writes exact
        // per-lane scores into scores for those lanes.
        markLanes(1, side, occupied);
        fillLaneScores(1, side, occupied, true);
        fill(priority, 0);
        // Same priority as in planPassCards's fill plan: type 6 count + score + lane number.
        for (int i=1; i<=4; i++)
        {
            if (occupied[i] > 0)
            {
                priority[i] += cardSet.countCards(6, i, 1, side);
                priority[i] += scores[i];
                priority[i] += i;
            }
        }
            
        // split 0 means gameState[1] equals gameState[2]. This branch picks a card without reading
        // a card from zone 2.
        if (split == 0)
        {
            // With gameState[7] at zero a stage is chosen. Otherwise the stage kept in agentTarget
            // is played out.
            if (gameState[7] == 0)
            {
                // With no type 6, a type 5 from a lane that also holds a type 2 is preferred,
                // first among marked lanes. Next comes the lowest card of a type-2 lane whose
                // lowest is not the type 2, then the overall lowest.
                if (cardSet.countCards(6, 0, 1, side) == 0)
                {
                    if (cardSet.countCards(2, 0, 1, side) > 0)
                    {
                        hand = null;
                        for (int i=1; i<=4; i++)
                        {
                            if (cardSet.find(2, i, 1, side, 0, 0) != null &&
                                    cardSet.find(5, i, 1, side, 0, 0) != null &&
                                    occupied[i] != 0)
                            {
                                hand = cardSet.find(5, i, 1, side, 0, 0);
                                break;
                            }
                        }
                        
                        if (hand == null)
                        {
                            for (int num=1; num<=4; num++)
                            {
                                if (cardSet.find(2, num, 1, side, 0, 0) != null &&
                                    cardSet.find(5, num, 1, side, 0, 0) != null)
                                {
                                    hand = cardSet.find(5, num, 1, side, 0, 0);
                                    break;
                                }
                            }
                        }
                        
                        if (hand == null)
                        {
                            for (int num=1; num<=4; num++)
                            {
                                if (cardSet.find(2, num, 1, side, 0, 0) != null &&
                                    cardSet.findLowest(num, 1, side).getRank() != 2)
                                {
                                    hand = cardSet.findLowest(num, 1, side);
                                    break;
                                }
                            }
                        }
                        
                        if (hand == null)
                            hand = cardSet.findLowest(0, 1, side);
                    }
                    else
                        hand = cardSet.findLowest(0, 1, side);
                }
                else
                {
                    // Stage 1 plays a type 2 and stores its lane, so the next lead plays that
                    // lane's type 6.
                    if (profile.isRuleOn(502) &&
                            cardSet.countCards(6, 0, 1, side) == 4 &&
                            cardSet.countCards(2, 0, 1, side) > 0)
                    {
                        hand = cardSet.find(2, 0, 1, side, 0, 0);
                        if (hand != null)
                        {
                            agentTarget[0] = 1;
                            agentTarget[1] = hand.getSuit();
                        }
                    }
                    else if (occupied[0] > 0)
                    {
                        // Stages 2 and 3 both lead the type 6 of the lane with the highest count.
                        // Stage 2 is chosen when some lane is marked, stage 3 when none is.
                        agentTarget[0] = 2;
                        agentTarget[1] = indexOfMax(laneCounts);
                        hand = cardSet.find(6, agentTarget[1], 1, side, 0, 0);
                    }
                    else
                    {
                        agentTarget[0] = 3;
                        agentTarget[1] = indexOfMax(laneCounts);
                        hand = cardSet.find(6, agentTarget[1], 1, side, 0, 0);
                    }
                }
            }
            else
            {
                // Stage 4 replaces any stored stage when lanes are occupied, a trump lane is
                // set, gameState[3] is another agent, and zone 4 holds a card of this side.
                if (occupied[0] > 0 && trump > 0 && gameState[3] != agentIndex &&
                        cardSet.countCards(0, 0, 4, side) > 0)
                    agentTarget[0] = 4;
                
                // Stage 1 ends after one lead.
                if (agentTarget[0] == 1)
                {
                    hand = cardSet.find(6, agentTarget[1], 1, side, 0, 0);
                    agentTarget[0] = 0;
                }
                else if (agentTarget[0] == 2)
                {
                    // With no counted lane left, stage 2 ends by leading the type 4 of the
                    // highest-priority lane.
                    if (laneCounts[0] == 0)
                    {
                        // favorite lane 
                        hand = cardSet.find(4, indexOfMax(priority), 1, side, 0, 0);
                        agentTarget[0] = 0;
                    }
                    else
                    {
                        hand = findMasterCard(agentTarget[1]);
                        if (hand == null)
                        {
                            agentTarget[1] = indexOfMax(laneCounts);
                            hand = findMasterCard(agentTarget[1]);
                        }
                        
                        // Stage 2 ends early when only one lane is marked and the chosen card is a
                        // type 5 whose type 4 is still held.
                        if (occupied[0] == 1 && hand != null &&
                                hand.getRank() == 5 &&
                                cardSet.find(4, hand.getSuit(), 1, side, 0, 0) != null)
                            agentTarget[0] = 0;
                    }
                }
                else if (agentTarget[0] == 3)
                {
                    // revise target beforehand
                    int laneTarget = agentTarget[1];
                    // A stored lane that is 0 or no longer counts is replaced by the highest-count
                    // lane. If none counts, the stage ends.
                    if (laneTarget == 0 || laneCounts[laneTarget] == 0)
                    {
                        laneTarget = indexOfMax(laneCounts);
                        agentTarget[1] = laneTarget;
                        if (laneTarget == 0)
                            agentTarget[0] = 0;
                    }
                    hand = cardSet.findTop(laneTarget, 1, side);
                }
                else if (agentTarget[0] == 4)
                {
                    // Stage 4 leads the strongest trump it can, otherwise the type 4 of the
                    // highest-priority lane, and then ends.
                    hand = findMasterCard(trump);
                    
                    if (hand == null)
                        hand = cardSet.find(4, indexOfMax(priority), 1, side, 0, 0);
                    
                    agentTarget[0] = 0;
                }
                else
                {
                    // With marked lanes and no stage, the same trump-or-type-4 lead is made and
                    // stage 4 is stored for the next lead.
                    if (occupied[0] != 0)
                    {
                        hand = findMasterCard(trump);
                        if (hand == null)
                            hand = cardSet.find(4, indexOfMax(priority), 1, side, 0, 0);
                        
                        agentTarget[0] = 4;
                    }
                    else
                    {
                        // Trump is led first only when some trump is counted in reserve.
                        if (reserve[0] > 0 && trump != 0)
                        {
                            hand = findMasterCard(trump);

                            // cancel plan if lane got full
                            boolean lastLane = allLanesOccupied();
                            // The plan is dropped when every lane holds a type 5 or 4 and the
                            // trump lane already has 6 cards across this side's zone 1 and zone
                            // 4.
                            int countBothSide = cardSet.countCards(0, trump, 1, side);
                            countBothSide += cardSet.countCards(0, trump, 4, 0);
                            if (hand != null && lastLane && countBothSide == 6)
                                hand = null;
                        }
                        // Without a trump card, the top card of the highest-count lane is led. If
                        // none counts, the lowest card is led, avoiding the trump lane when trumps
                        // are held.
                        if (hand == null && laneCounts[0] > 0)
                        {
                            hand = cardSet.findTop(indexOfMax(laneCounts), 1, side);
                        }
                        else if (hand == null)
                        {
                            int lane = 0;
                            if (reserve[0] > 0)
                                lane = cheapestLane(reserve);
                            hand = cardSet.findLowest(lane, 1, side);
                        }
                    }
                }
            }
        }
        else if (split == 1)
        {
            // Reads the card in zone 2 owned by gameState[2] + 1. With no such card, hand stays
            // null and the lowest card is used at the end.
            Card lead = cardSet.findCard(2, gameState[2] + 1, 0, 0);
            
            if (lead != null)
            {
                boolean fulfillRationale = true;
                
                // The rationale fails only when all these conditions hold at once. The lowest card
                // of the lead card's lane is then played.
                if (trump != 0 && occupied[0] == 0 && reserve[0] == 0 &&
                        gameState[3] == gameState[0] && 
                        board.getTricks(gameState[0]) < board.getBid(gameState[0]) &&
                        gameState[7] != 0 &&
                        MainCanvas.nextPlayer(agentIndex + 1) != gameState[3])
                    fulfillRationale = false;
                
                // lane is the lead card's lane. markedLane records whether this side holds any
                // card in it.
                int lane = lead.getSuit();
                boolean markedLane = false;
                if (cardSet.find(0, lane, 1, side, 0, 0) != null)
                    markedLane = true;
                
                // With nothing counted in that lane and no counted trump, or with the rationale
                // failed, the lowest card of the lane is played. It falls back to lowest trump,
                // then pickBestPiece.
                if ((laneCounts[lane] == 0 && reserve[0] == 0) ||
                        fulfillRationale == false)
                {
                    hand = cardSet.findLowest(lane, 1, side);
                    if (hand == null && trump != 0)
                        hand =  cardSet.findLowest(trump, 1, side);
                    if (hand == null)
                        hand = pickBestPiece(side);
                }
                else if (markedLane)
                {
                    if (lane != trump)
                    {
                        if (laneCounts[lane] == 1)
                        {
                            // With one counted card in the lane, that top card is played.
                            hand = cardSet.findTop(lane, 1, side);
                        }
                        else if (laneCounts[lane] > 1)
                        {
                            // realStrike is own cards + 1 + zone 4 cards in the lane. Example: 2
                            // own and 2 in zone 4 give 5 > 4, so a top type 6 is played.
                            boolean enoughMarkup = false;
                            int realAlly = cardSet.countCards(0, lane, 1, side);
                            int realStrike = realAlly + 1;
                            realStrike += cardSet.countCards(0, lane, 4, 0);
                            int stopMarkup = 4;
                            
                            hand = cardSet.findTop(lane, 1, side);
                            if (hand.getRank() == 6 &&
                                (realStrike > stopMarkup || lead.getRank() == 2 ||
                                 cardSet.find(2, lane, 1, side, 0, 0) != null))
                                enoughMarkup = true;
                            
                            // Without enough markup, the first own type whose points beat the zone
                            // 2 card is used, falling back to the lowest.
                            if (enoughMarkup == false)
                                hand = findCheapest(lane);
                            if (hand == null)
                                hand = cardSet.findLowest(lane, 1, side);
                        }
                        else
                            hand = cardSet.findLowest(lane, 1, side);
                    }
                    else
                    {
                        // When the lead is in the trump lane, the top trump is played. It drops to
                        // the lowest only if its points are below the lead's.
                        hand = cardSet.findTop(lane, 1, side);
                        if (hand != null)
                        {
                            // If even the highest card is below the lead card's value, the
                            // lowest is played instead.
                            if (hand.getPoints() < lead.getPoints())
                                hand = cardSet.findLowest(lane, 1, side);
                        }
                    }
                }
                else
                {
                    // Holding nothing in the lead lane, the lowest trump is played if any trump is
                    // held, otherwise the lowest card.
                    if (trump != 0 && cardSet.countCards(0, trump, 1, side) > 0)
                        hand =  cardSet.findLowest(gameState[4], 1, side);
                    if (hand == null)
                        hand = cardSet.findLowest(0, 1, side);
                }
            }
        }
        else
        {
            // Any other split follows the lead lane with the top card, or the lowest card if the
            // top cannot beat the lead's points. Otherwise it plays the lowest trump, or
            // pickBestPiece.
            trackedCard = cardSet.findCard(2, gameState[2] + 1, 0, 0);
            
            if (trackedCard != null)
            {
                if (cardSet.countCards(0, trackedCard.getSuit(), 1, side) > 0)
                {
                    hand = cardSet.findTop(trackedCard.getSuit(), 1, side);
                    if (hand != null)
                    {
                        if (hand.getPoints() < trackedCard.getPoints())
                        {
                            hand = cardSet.findLowest(trackedCard.getSuit(), 1, side);
                        }
                    }
                }
                else if (cardSet.countCards(0, gameState[4], 1, side) > 0 &&
                        (gameState[4] > 0 && gameState[4] <= 4))
                    hand = cardSet.findLowest(gameState[4], 1, side);
                else
                    hand = pickBestPiece(side);
            }
        }
        
        // Every branch can leave hand null, so this final fallback is what keeps the later calls
        // on hand from running with no card.
        if (hand == null)
            hand = cardSet.findLowest(0, 1, side);
        
        // The cost returned by tryPlayCard is added to the trick points of the agent in
        // gameState[1] before the card is placed.
        board.setTricks(gameState[1], board.getTricks(gameState[1]) + canvas.tryPlayCard(hand));
        
        // The card is moved to zone 2 under this side's owner number only after tryPlayCard has
        // scored it.
        hand.setLocation(2, side);
        // lift to screen
        hand.setFlag(Card.MOVING, true);
        finish();
    }
    
    //-----------------------------------
    // agent library
    
    // returning score on duel (true) or potential score (false)
    private int evaluate(boolean duel)
    {
        // Potential scoring reads this side's zone 1. Duel scoring reads zone 9 instead.
        int target = 1;
        if (duel)
            target = 9;
        // A duel with no type 6 in zone 9 scores 0 unless rule 500 is on.
        if (duel && cardSet.countCards(6, 0, target, side) == 0 &&
                !profile.isRuleOn(500))
            return 0;
        
        countLanes(target, side, false, handCounts);
        markLanes(target, side, marriages);
        // four aces with a ten under rule 502
        boolean fourAces = false;
        // The type 2 check here uses zone 0, unlike the zone-1 check in planPassCards.
        if (profile.isRuleOn(502) &&
                cardSet.countCards(6, 0, target, side) == 4 &&
                cardSet.countCards(2, 0, 0, side) > 0)
            fourAces = true;
        // list synergy
        boolean strongSuit = false;
        fill(weights, 0);
        // weights for marked lanes match planPassCards's lane scores: 2 for each of types 6 and 2,
        // 1 for each of types 3 and 1.
        for (int i=1; i<=4; i++)
        {
            if (marriages[i] != 0)
            {
                if (cardSet.find(6, i, target, side, 0, 0) != null)
                    weights[i] += 2;
                if (cardSet.find(2, i, target, side, 0, 0) != null)
                    weights[i] += 2;
                if (cardSet.find(3, i, target, side, 0, 0) != null)
                    weights[i] += 1;
                if (cardSet.find(1, i, target, side, 0, 0) != null)
                    weights[i] += 1;
                if (weights[i] >= 4)
                    strongSuit = true;
            }
            weights[0] += weights[i];
        }
        
        fill(tempScores, 0);
        // calculate score per lane
        for (int i=1; i<=4; i++)
        {
            // tempScores is the same priority as planPassCards's: type 6 count + weight + lane
            // number.
            if (marriages[i] > 0)
            {
                tempScores[i] += cardSet.countCards(6, i, target, side);
                tempScores[i] += weights[i];
                tempScores[i] += i;            
            }
        }
        
        // Same pruning as planPassCards's fill plan, applied to marriages and tempScores.
        if ((marriages[0] == 2 && !strongSuit) || marriages[0] > 2)
        {
            for (int i=1; i<=4; i++)
            {
                // drop marked lanes scoring below 4
                if (marriages[i] > 0 && tempScores[i] < 4)
                {
                    marriages[i] = 0;
                    marriages[0]--;
                    weights[i] = 0;
                    tempScores[i] = 0;
                }
            }
        }
        
        // lane card value - - - - - - - - - - - - - - - - - - - - - - - - - - 
        int returnValue = 0;
        // The result is marriageValue for each surviving lane, plus marriageValue(6) with four aces,
        // plus deckValue of the summed per-lane maximum of card count and weight. Example: counts
        // 2, 0, 1, 0 with weights 4, 0, 0, 0 give deckValue(5).
        for (int i=1; i<=4; i++)
        {
            // Each marked lane that survives pruning adds Deck.marriageValue of its lane number.
            if (marriages[i] > 0)
                returnValue += Deck.marriageValue(i);
        }
        if (fourAces)
            returnValue += Deck.marriageValue(6);
        
        int deck = 0;
        for (int i=1; i<=4; i++)
        {
            // Each lane adds the larger of its counted cards and its weight. Example: 1 counted
            // card with weight 4 adds 4.
            deck += Math.max(handCounts[i], weights[i]);
        }
        
        // potential value - - - - - - - - - - - - - - - - - - - - - - - - - - 
        returnValue += Deck.deckValue(deck);
        
        return returnValue;
    }
    
    // own card of the lane by type order 6, 2, 5, 4, 3, 1,
    // going on only while the type is held in zone 4
    private Card findMasterCard(int lane)
    {
        // Example: holding no type 6 while zone 4 holds it, the search moves on to type 2. If
        // neither this side nor zone 4 has the type 6, the result is null.
        Card targetCard = cardSet.find(6, lane, 1, side, 0, 0);
        if (targetCard == null && cardSet.find(6, lane, 4, 0, 0, 0) != null)
        {
            targetCard = cardSet.find(2, lane, 1, side, 0, 0);
            if (targetCard == null && cardSet.find(2, lane, 4, 0, 0, 0) != null)
            {
                targetCard = cardSet.find(5, lane, 1, side, 0, 0);
                if (targetCard == null && cardSet.find(5, lane, 4, 0, 0, 0) != null)
                {
                    targetCard = cardSet.find(4, lane, 1, side, 0, 0);
                    if (targetCard == null && cardSet.find(4, lane, 4, 0, 0, 0) != null)
                    {
                        targetCard = cardSet.find(3, lane, 1, side, 0, 0);
                        if (targetCard == null && cardSet.find(3, lane, 4, 0, 0, 0) != null)
                            targetCard = cardSet.find(1, lane, 1, side, 0, 0);
                    }
                }
            }
        }
       return targetCard; 
    }
    
    // first own card (types 1 to 6) whose value beats the card in zone 2
    private Card findCheapest(int lane)
    {
        // The lane's card in zone 2 is the one to beat. With none there, the result is null.
        Card hitPrize = cardSet.find(0, lane, 2, 0, 0, 0);
        Card pick = null;
        if (hitPrize != null)
        {
            // Types are tried in number order 1 to 6, not by points. Example: against a card worth
            // 3, a held type 1 worth 0 is skipped and the first type worth more is returned.
            for (int i=1; i<=6; i++)
            {
                pick = cardSet.find(i, lane, 1, side, 0, 0);
                if (pick != null && pick.getPoints() > hitPrize.getPoints())
                    break;
                pick = null;
            }
        }
        return pick;
    }
    
    private boolean allLanesOccupied()
    {
        int testLength = 0;
        boolean status = false;
        for (int i=1; i<=4; i++)
        {
            // A lane counts when a type 5 or type 4 is in this side's zone 1 or in zone 6.
            if (cardSet.find(5, i, 1, side, 0, 0) != null ||
                cardSet.find(5, i, 6, 0, 0, 0) != null ||
                cardSet.find(4, i, 1, side, 0, 0) != null ||
                cardSet.find(4, i, 6, 0, 0, 0) != null)
                testLength++;
        }
        // true only when all four lanes count.
        if (testLength == 4)
            status = true;
        return status;
    }
    
    private void countLanes(
            int cellPos,
            int side,
            boolean linear,
            int[] buffer)
    {
        fill(buffer, 0);
        // In linear mode the lane in gameState[4] is skipped. Values above 4 become 0, which
        // matches no lane, so all four lanes are then tested.
        int lane = gameState[4];
        if (lane > 4)
            lane = 0;
        
        for (int i=1; i<=4; i++)
        {
            // Non-linear example: stacks of 0, 6, or 5 holding a type 6 count in full. A stack of
            // 3 with types 6 and 2 counts 3, with type 6 only counts 1, and without type 6 counts
            // 0.
            if (!linear) 
            {
                int stack = cardSet.countCards(0, i, cellPos, side);
                Card card = cardSet.find(6, i, cellPos, side, 0, 0);
                if ((stack == 5 && card != null) || stack == 6 || stack == 0)
                    buffer[i] = stack;
                else if (card != null)
                {
                    buffer[i]++;
                    
                    if (cardSet.find(2, i, cellPos, side, 0, 0) != null)
                        buffer[i] = stack;
                }
            }
            else
            {
                // calculate safe lane
                if (lane != i)
                {
                    int mask = 0;
                    int voidMask = 0;
                    
                    for (int x=Deck.MAX_RANK; x>=Deck.MIN_RANK; x--)
                    {
                        Card card = cardSet.findByRank(x, 0, i, 0, 0, 0);
                        // Only cards in locations 1 or 2 enter the masks, one bit per type: bit 0
                        // type 6, bit 1 type 2, bit 2 type 5, bit 3 type 4, bit 4 type 3, bit 5
                        // type 1.
                        if (card != null &&
                                (card.getLocation() == 1 || card.getLocation() == 2))
                        {
                            if (card.getOwner() == this.side)
                            {
                                // side of this lane
                                if (card.getRank() == 6)
                                    mask = mask | (0x01 << 0);
                                else if (card.getRank() == 2)
                                    mask = mask | (0x01 << 1);
                                else if (card.getRank() == 5)
                                    mask = mask | (0x01 << 2);
                                else if (card.getRank() == 4)
                                    mask = mask | (0x01 << 3);
                                else if (card.getRank() == 3)
                                    mask = mask | (0x01 << 4);
                                else if (card.getRank() == 1)
                                    mask = mask | (0x01 << 5);
                            }
                            else
                            {
                                // opponent side
                                if (card.getRank() == 6)
                                    voidMask = voidMask | (0x01 << 0);
                                else if (card.getRank() == 2)
                                    voidMask = voidMask | (0x01 << 1);
                                else if (card.getRank() == 5)
                                    voidMask = voidMask | (0x01 << 2);
                                else if (card.getRank() == 4)
                                    voidMask = voidMask | (0x01 << 3);
                                else if (card.getRank() == 3)
                                    voidMask = voidMask | (0x01 << 4);
                                else if (card.getRank() == 1)
                                    voidMask = voidMask | (0x01 << 5);
                            }
                        }
                    }
                    
                    // Each own bit that opponents lack counts one and removes the opponent's
                    // highest remaining bit. An opponent bit that this side lacks stops the count.
                    // Example: own 6 and 2 against opponent 5 counts 2.
                    int checker = 64;
                    for (int j=1; j<64; j=j<<1)
                    {
                        // test if each side pass test
                        if ((mask & j) > (voidMask & j))
                        {
                            buffer[i]++;
                            if (checker != 0)
                            {
                                // checker walks down from bit 5 to the next bit set in voidMask.
                                // When none is left it reaches 0, and clearing with ~0 changes
                                // nothing.
                                do
                                    checker = checker >>> 1;
                                while ( (voidMask & checker) == 0 && checker != 0);
                                voidMask = voidMask & ~checker;
                            }
                        }
                        else if ((mask & j) < (voidMask & j))
                            break;  // safelane fail
                    }
                }
            }
        }
        // Slot 0 holds the total over lanes 1 to 4, which callers read as laneCounts[0] or
        // handCounts[0].
        buffer[0] = buffer[1] + buffer[2] + buffer[3] +
                    buffer[4];
    }
    
    private Card pickBestPiece(int side)
    {
        fill(bestCosts, 0);
        // 2000 is above every lane cost, so the first nonzero lane always replaces it. Ties keep
        // the lower lane.
        bestCosts[0] = 2000;
        fill(lowestRanks, 0);
        Card lowest = null;
        int stack;
        
        int estimate = 0;
        for (int i=1; i<=4; i++)
        {
            stack = cardSet.countCards(0, i, 1, side);
            if (stack == 0)
                bestCosts[i] = 1000;
            else
            {   
                // A bare type 2 pair with no type 6 held here or in zone 6 adds 100. A lone type 6
                // with at most four zone 6 cards in the lane adds 200.
                if (cardSet.find(2, i, 1, side, 0, 0) != null && stack == 2 &&
                        cardSet.find(6, i, 1, side, 0, 0) == null &&
                        cardSet.find(6, i, 6, 0, 0, 0) == null)
                    bestCosts[i] += 100;
                else if (cardSet.find(6, i, 1, side, 0, 0) != null && stack == 1 &&
                        cardSet.countCards(0, i, 6, 0) <= 4)
                    bestCosts[i] += 200;
                
                // consider lowest card of the lane
                lowest = cardSet.findLowest(i, 1, side);
                // Example: lane 1 with a guarded type 2 and a 0-point lowest card costs 100, and
                // lane 2 with a 3-point lowest card costs 3, so lane 2 is chosen.
                bestCosts[i] += lowest.getPoints();
                lowestRanks[i] = lowest.getRank();
            }
        }
        
        // pick hand on lowest cost
        for (int i=1; i<=4; i++)
            if (bestCosts[i] < bestCosts[0])
            {
                estimate = i;
                bestCosts[0] = bestCosts[i];
            }
        
        // The lane's lowest card is fetched again by its stored rank.
        return cardSet.find(lowestRanks[estimate], estimate, 1, side, 0, 0);
    }
    
    // status flags:
    // 1 : type 6
    // 2 : type 2
    // 4 : type 5
    // 8 : type 4
    // 16 : type 3
    private void computeLaneFlags(int side, int[] arr)
    {
        // arr[0] counts own cards found in order, and arr[1] holds the lane from gameState[4]. Both
        // stay 0 when that value is outside 1 to 4.
        fill(arr, 0);
        
        int s = 0;
        // Example: own type 6 and own type 2 give arr[0] = 2. With the type 6 in zone 4 and an own
        // type 2, only the type 2 is counted. With the type 6 in neither place, nothing after it
        // is counted.
        if (gameState[4] >= 1 && gameState[4] <= 4)
        {
            arr[1] = gameState[4];
            
            // check cards
            if (cardSet.find(6, gameState[4], 1, side, 0, 0) != null)
            {
                s = 1;
                arr[0]++;
            }
            else if (cardSet.find(6, gameState[4], 4, 0, 0, 0) != null)
                s = 1;
            // Each type counts only when every higher type is already in s, whether it was held
            // here or seen in zone 4.
            if (cardSet.find(2, gameState[4], 1, side, 0, 0) != null && (s & 1) == 1)
            {
                s |= (1 << 1);
                arr[0]++;
            }
            else if (cardSet.find(2, gameState[4], 4, 0, 0, 0) != null)
                s |= (1 << 1);
            if (cardSet.find(5, gameState[4], 1, side, 0, 0) != null && (s & 3) == 3)
            {
                s |= (1 <<  2);
                arr[0]++;
            }
            else if (cardSet.find(5, gameState[4], 4, 0, 0, 0) != null)
                s |= (1 <<  2);
            if (cardSet.find(4, gameState[4], 1, side, 0, 0) != null && (s & 7) == 7)
            {
                s |= (1 << 3);
                arr[0]++;
            }
            else if (cardSet.find(4, gameState[4], 4, 0, 0, 0) != null)
                s |= (1 << 3);
            if (cardSet.find(3, gameState[4], 1, side, 0, 0) != null && (s & 15) == 15)
            {
                s |= (1 << 4);
                arr[0]++;
            }
            else if (cardSet.find(3, gameState[4], 4, 0, 0, 0) != null)
                s |= (1 << 4);
            if (cardSet.find(1, gameState[4], 1, side, 0, 0) != null && (s & 31) == 31)
            {
                arr[0]++;
            }
        }
    }
    
    // lane of the lowest own card outside the lane in arr[1]
    private int cheapestLane(int[] arr)
    {
        int lane = 0;
        // Starts above any card's points. The strict less-than keeps the first lane on ties, and 0
        // is returned when every lane other than arr[1] is empty.
        int lowValue = 100;
        for (int i=1; i<=4; i++)
        {
            Card card;
            if (i != arr[1] && (card = cardSet.findLowest(i, 1, side)) != null &&
                    card.getPoints() < lowValue)
            {
                lowValue = card.getPoints();
                // The lane is taken from the card's suit, the lane it was found in.
                lane = card.getSuit();
            }
        }
        return lane;
    }
    
    // fills the scores of the marked lanes
    private void fillLaneScores(int zone, int owner, int[] lanes, boolean exact)
    {
        // Writes the shared scores array, the same one planPassCards fills by hand.
        fill(scores, 0);
        for (int i=1; i<=4; i++)
        {
            if (lanes[i] != 0)
            {
                if (exact)
                {
                    // Exact example: 3 own cards with no type 6 held and one zone 4 card gives 3 -
                    // 1 = 2. With no type 2 in either place, total 4 takes one more, giving 1.
                    scores[i] = cardSet.countCards(0, i, zone, owner);
                    int total = cardSet.countCards(0, i, 4, 0) + scores[i];
                    // A full stack of 6, or 5 holding a type 6, keeps its raw count.
                    if ((scores[i] != 5 || cardSet.find(6, i, zone, owner, 0, 0) == null) &&
                            scores[i] != 6)
                    {
                        if (cardSet.find(6, i, 1, side, 0, 0) == null &&
                                cardSet.find(6, i, 4, 0, 0, 0) == null)
                            scores[i]--;
                        if (cardSet.find(2, i, 1, side, 0, 0) == null &&
                                cardSet.find(2, i, 4, 0, 0, 0) == null && total <= 4)
                            scores[i]--;
                    }
                }
                else
                {
                    // The non-exact weights match planPassCards's: 2 for each of types 6 and 2, 1
                    // for each of types 3 and 1.
                    if (cardSet.find(6, i, 1, side, 0, 0) != null)
                        scores[i] += 2;
                    if (cardSet.find(2, i, 1, side, 0, 0) != null)
                        scores[i] += 2;
                    if (cardSet.find(3, i, 1, side, 0, 0) != null)
                        scores[i]++;
                    if (cardSet.find(1, i, 1, side, 0, 0) != null)
                        scores[i]++;
                }
            }
        }
    }
    
    // marks the lanes holding exactly one card of type 4 and one of type 5
    private void markLanes(int zone, int owner, int[] buffer)
    {
        fill(buffer, 0);
        for (int i=1; i<=4; i++)
        {
            if (cardSet.countCards(4, i, zone, owner) == 1 && cardSet.countCards(5, i, zone, owner) == 1)
            {
                // The slot stores the lane number, not 1, so callers that add occupied[i] to a
                // cost add the lane number.
                buffer[i] = i;
                buffer[0]++;
            }
        }
    }
    
    // index (from 1) of the first highest positive value, else 0
    private static int indexOfMax(int[] arr)
    {
        // Starting at 0 means only positive values can win. Ties keep the first. Example: 2, 5, 5,
        // 1 in slots 1 to 4 gives 2.
        int index = 0;
        int max = 0;
        for (int i=1; i<arr.length; i++)
        {
            if (arr[i] > max)
            {
                max = arr[i];
                index = i;
            }
        }
        return index;
    }
    
    private static void fill(int[] arr, int value)
    {
        for (int i=arr.length - 1; i>=0; i--)
            arr[i] = value;
    }
}
