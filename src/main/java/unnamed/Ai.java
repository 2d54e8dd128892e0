/*
 * Drives a computer-controlled Player by choosing a FoodItem on the board as its goal, or one of
 * the fixed hub points when there is none, and turning that goal into a queue of turn and
 * coordinate steps. act runs update, which spends items and skills on a throttled schedule, and
 * then stepOnRoute, which works through one queued step per call. planRoute rebuilds the queue
 * with the recursive walkPath. advanceStep, advanceRoute and chooseGoal hand control to each other
 * when the queue or an optional waypoint route runs out. The listener callbacks onGoalAdded and
 * onGoalRemoved start reselection when the board's goals change.
 */
package unnamed;

import java.util.Vector;

/**
 * 队伍 AI 类：自动选择目标、规划路径并使用道具。
 */
public final class Ai implements Listener {

    /**
     * The controlled player. Its head supplies the tile position and facing used for every plan,
     * and its tryMove and findDirection carry out and test moves.
     */
    private Player owner;
    /**
     * The opposing panel, chosen in the constructor from owner.isPlayer; tryUseItem reads its
     * gameData.
     */
    private Player target;
    private Fortress fortress;
    /**
     * Difficulty. It sets the update interval and the tryUseSkill time limit, and chooseGoal only
     * takes the nearest goal at levels 0 and 1.
     */
    private int level;

    // 路径步骤队列：长度为 1 的是转向指令，长度为 2 的是坐标
    private Vector steps = new Vector();
    /**
     * Position of the current step in steps. planRoute resets it to 0, and a value at or past
     * steps.size() means the queue is used up and advanceRoute takes over.
     */
    private int stepIndex;

    // 行为间隔计数器
    private int interval;
    /**
     * Counts update calls up to interval. It is reset only when an item or skill is actually used,
     * so once it reaches interval every later call retries until one succeeds.
     */
    private int tick;

    // 没有目标时可选的枢纽点坐标
    private static int[][] ROUTE_TABLE = {{6, 6}, {6, 1}, {6, 11}, {1, 6}, {11, 6}};
    /**
     * Index into ROUTE_TABLE chosen last time; it starts at -1 so the first random pick is never
     * rejected.
     */
    private int lastPick = -1;

    /**
     * 推进到预定路径中的下一个路点；路径走完或没有路径时重新选择目标。
     */
    private final void advanceRoute() {
        // With no route, or with routeIndex past the last waypoint, control falls back to goal
        // selection. Otherwise the next waypoint is planned from the current position and the
        // index moves on, so waypoints are visited in array order.
        if (this.route == null || this.routeIndex > this.route.length - 1) {
            this.chooseGoal();
            return;
        }
        this.planRoute(this.route[this.routeIndex][0], this.route[this.routeIndex][1]);

        this.routeIndex++;
    }

    /**
     * 前进到下一个步骤，转向步骤会立即执行。
     */
    private final void advanceStep() {
        // A turn step reached here runs at once instead of waiting for the next stepOnRoute call;
        // a coordinate step is left for stepOnRoute to compare with the head position.
        this.stepIndex++;
        if (this.stepIndex >= this.steps.size()) {
            this.advanceRoute();
            return;
        }
        // 长度为 1 的步骤是转向指令
        int[] seg;
        if ((seg = (int[]) this.steps.elementAt(this.stepIndex)).length == 1) {
            this.owner.tryMove(seg[0]);
        }
    }

    /**
     * 新增一个坐标步骤(长度2)
     *
     * @param c 第一个坐标
     * @param r 第二个坐标
     * @return 新增的步骤
     */
    private final int[] addStep(int c, int r) {
        // The array is returned so walkPath can continue from this step's coordinates.
        int[] step = new int[]{c, r};
        this.steps.addElement(step);
        return step;
    }

    /**
     * 新增一个转向指令(长度1)
     *
     * @param dir 方向
     */
    private final void addTurn(int dir) {
        this.steps.addElement(new int[]{dir});
    }

    /**
     * 从当前单位位置规划到达目标的步骤
     *
     * @param tc 目标第一个坐标
     * @param tr 目标第二个坐标
     */
    private final void planRoute(int tc, int tr) {
        // Replanning discards any unfinished steps.
        this.steps.removeAllElements();
        this.stepIndex = 0;
        int dir = this.owner.head.facing;
        // Planning starts one tile ahead of the head in its facing direction, clamped by adjustRow
        // and adjustCol, or at the head itself while the owner is frozen.
        this.walkPath(dir, this.adjustRow(dir, this.owner.head.tileX), this.adjustCol(dir, this.owner.head.tileY), tc, tr);
        if (this.steps.size() > 0) {
            int[] fs;
            // A leading turn is issued immediately. A -1 turn, left where turnDirection found no
            // usable direction, is not sent to tryMove.
            if ((fs = (int[]) this.steps.elementAt(0)).length == 1 && fs[0] != -1) {
                this.owner.tryMove(fs[0]);
            }
        }
    }

    /**
     * 依照方向选择前进一步
     */
    private final int[] pickStep(int dir, int cc, int cr, int tc, int tr) {
        // Each step runs straight to the target along one axis: directions 0 and 3 change only the
        // second coordinate and 1 and 2 only the first, so a plan is a chain of straight legs. An
        // unknown direction such as -1 gives null, which ends walkPath's recursion.
        switch (dir) {
            case 3:
                return this.addStep(cc, tr);
            case 0:
                return this.addStep(cc, tr);
            case 2:
                return this.addStep(tc, cr);
            case 1:
                return this.addStep(tc, cr);
            default:
                return null;
        }
    }

    /**
     * 选择朝向目标且不掉头的方向，没有可选方向时返回 -1
     */
    private final int turnDirection(int dir, int cc, int cr, int tc, int tr) {
        // Directions follow the coordinate they change: 2 increases the first, 1 decreases it, 3
        // increases the second and 0 decreases it. Checks run in that order, so the first
        // coordinate is settled before the second, and a direction is skipped when it exactly
        // reverses dir. Example: with dir 1, a target at a larger first coordinate and the same
        // second coordinate skips 2 and falls through to -1.
        if (tc > cc && 1 != dir) {
            return 2;
        }
        if (tc < cc && 2 != dir) {
            return 1;
        }
        if (tr > cr && 0 != dir) {
            return 3;
        }
        if (tr < cr && 3 != dir) {
            return 0;
        }
        return -1;
    }

    /**
     * 递归规划路径
     */
    private final void walkPath(int dir, int cc, int cr, int tc, int tr) {
        // Appends one turn step and one coordinate step per leg, recursing from the new position
        // until a leg ends exactly on the target. Example: facing 0 at (5,5) toward (8,2),
        // turnDirection gives 2 and the step (8,5); from there it gives 0 and the step (8,2),
        // which is the target, leaving the queue [2], [8,5], [0], [8,2].
        int counter = 0;

        // Arguments are bound by position to isBehind's parameters.
        if (this.isBehind(dir, tc, tr, cc, cr)) {
            // 目标在正后方时先向侧面绕行
            int head;
            int nc;
            int nr;
            // When the target is straight behind, a one-tile side step is taken first. Facing 0 or
            // 3 it moves along the first coordinate, facing 1 or 2 along the second, and the
            // owner's findDirection decides which side.
            if (dir != 1 && dir != 2) {
                if (this.owner.findDirection(2) != -1) {

                    head = 1;
                    nc = cc - 1;
                    nr = cr;
                } else {
                    head = 2;
                    nc = cc + 1;
                    nr = cr;
                }
            } else {

                if (this.owner.findDirection(0) != -1) {
                    head = 3;
                    nc = cc;
                    nr = cr + 1;
                } else {
                    head = 0;
                    nc = cc;
                    nr = cr - 1;
                }
            }

            if (head != -1) {
                this.addTurn(head);

                this.addStep(nc, nr);


                // After the side step the target no longer shares the current line, so the
                // recursive call turns normally.
                this.walkPath(head, nc, nr, tc, tr);
                return;
            }
        } else {
            int turn = this.turnDirection(dir, cc, cr, tc, tr);
            this.addTurn(turn);


            int[] step;
            if ((step = this.pickStep(turn, cc, cr, tc, tr)) != null) {
                // Recursion stops when a leg lands on the target. A null from pickStep (turn -1)
                // also stops it, leaving that -1 turn in the queue.
                if (step[0] != tc || step[1] != tr) {
                    this.walkPath(turn, step[0], step[1], tc, tr);
                }
            }
        }
    }

    /**
     * 按朝向预先移动一格第一个坐标（冻结时不变）
     */
    private final int adjustRow(int dir, int r) {

        // Only directions 1 and 2 shift the first coordinate. A result below 0 becomes 0, and a
        // result above 13 becomes 12.
        if (this.owner.isFrozen()) {
            return r;
        }

        switch (dir) {
            case 1:
                if (--r < 0) {
                    r = 0;
                }
                break;

            case 2:
                if (++r > 13) {
                    r = 12;
                }
                break;

        }
        return r;
    }

    /**
     * 按朝向预先移动一格第二个坐标（冻结时不变）
     */
    private final int adjustCol(int dir, int c) {


        // Same rule as adjustRow, applied to the second coordinate for directions 0 and 3.
        if (this.owner.isFrozen()) {
            return c;
        }



        switch (dir) {
            case 0:
                if (--c < 0) {
                    c = 0;
                }
                break;
            case 3:
                if (++c > 13) {
                    c = 12;
                }
                break;
        }
        return c;
    }

    /**
     * 判断是否在目标格子上
     */
    private final boolean atTarget(int dir, int cc, int cr, int tc, int tr) {
        // Requires an exact tile match; dir is not used.
        if (cc == tc && cr == tr) {
            return true;
        }
        return false;
    }

    /**
     * 是否接近目标格子
     */
    private final boolean isNearGoal() {
        // The turn penalty in distance counts here. A goal one tile behind the facing direction
        // scores 3 and is not near, while a goal two tiles ahead scores 2 and is.
        if (this.goal != null && this.distance(this.owner.head.facing, this.owner.head.tileX, this.owner.head.tileY, this.goal.gridX, this.goal.gridY) < 3) {
            return true;
        }

        return false;
    }

    /**
     * 尝试使用技能
     *
     * @return 是否使用了技能
     */
    private final boolean tryUseSkill(Unit skill) {


        // Example: level 2 gives 30. Once GameUtil.now() passes this value, no skill is used.
        // Each skill's own maxTick caps it as well.
        int ct = (this.level + 1) * 10;
        if (GameUtil.now() > ct) {
            return false;
        }

        if (GameUtil.now() > skill.maxTick) {
            return false;
        }


        // Each item id has its own condition: 1 needs more than 12 pieces, 3 needs at least one
        // sprite on the board, and 5 and 6 need the goal to be near. Ids 2, 4, 7 and 8 always try,
        // and any other id is never used here.
        switch (skill.itemId) {
            case 1:
                if (this.owner.pieces.size() > 12) {
                    return skill.activate();
                }
                return false;
            case 3:
                if (this.board.sprites.size() > 0) {
                    return skill.activate();
                }
                return false;
            case 5:
            case 6:
                if (this.isNearGoal()) {
                    return skill.activate();
                }
                return false;
            case 2:
            case 7:
            case 4:
            case 8:
                return skill.activate();
            default:
                break;
        }

        return false;
    }

    /**
     * 尝试使用道具
     *
     * @return 是否使用了道具
     */

    private final boolean tryUseItem() {
        Unit target = null;

        // Priority order: the piece overflow check, then the fortress low on health, then the
        // cheat case. Only the first matching branch chooses an item.
        if (this.owner.pieces.size() > 12) {

            target = this.owner.findUnit(1);

        } else if (this.fortress.isLowOnHealth()) {

            // For a weak fortress, id 8 is tried, then 4, then 6; the first that findUnit returns
            // is used.
            if ((target = this.owner.findUnit(8)) == null) {
                target = this.owner.findUnit(4);
            }
            if (target == null) {
                target = this.owner.findUnit(6);
            }
        } else if (GameState.cheatEnabled && this.target.gameData != null) {

            // This branch tries only 8 and then 4.
            if ((target = this.owner.findUnit(8)) == null) {
                target = this.owner.findUnit(4);
            }
        }

        if (target != null) {
            // The result comes from activate, so a held item that apply refuses counts as unused
            // and update goes on to the skills.
            return target.activate();
        }

        return false;
    }

    /**
     * Waits interval calls and does nothing while the owner's cooldown is positive. It then tries
     * one item and, failing that, each skill in list order, stopping at the first success and
     * restarting the wait.
     */
    public final void update() {
        if (this.tick < this.interval) {
            ++this.tick;
            return;
        }
        if (this.owner.cooldown > 0) {


            return;
        }
        if (this.tryUseItem()) {
            this.tick = 0;

            return;
        }
        int c = this.skills.size();
        int i = 0;
        while (i < c) {
            if (this.tryUseSkill((Unit) this.skills.elementAt(i))) {
                this.tick = 0;

                return;
            }
            ++i;
        }
    }

    /**
     * board and skills must be set before chooseGoal runs at the end, because goal selection reads
     * board.mode and board.sprites.
     */
    public Ai(Player owner, Fortress fortress, int level) {

        this.level = level;
        this.owner = owner;
        this.fortress = fortress;
        this.board = owner.scene;
        this.skills = owner.skills;

        // 查找目标（敌方）
        if (owner.isPlayer) {
            this.target = this.board.subPanel;
        } else {
            this.target = this.board.mainPanel;
        }
        // Lower levels wait longer between decisions: level 0 waits 128 calls and level 3 waits
        // 32. Cheat mode overrides this to 4.
        this.interval = 32 * (4 - level);

        if (GameState.cheatEnabled) {
            this.interval = 4;
        }

        this.chooseGoal();
    }


    /**
     * 曼哈顿距离 + 转向代价
     */
    private final int distance(int dir, int cc, int cr, int tc, int tr) {

        // Manhattan distance, plus 2 when the target lies on the side opposite the facing
        // direction. Example: from (5,5) to (7,4), facing 1 gives 2 + 1 + 2 = 5 and facing 2 gives
        // 3.
        int base = (Math.abs(tc - cc) + Math.abs(tr - cr));
        switch (dir) {
            case 0:
                if (tr > cr) {
                    base += 2;
                }

                break;


            case 1:
                if (tc > cc) {
                    base += 2;
                }

                break;
            case 2:
                if (tc < cc) {
                    base += 2;
                }
                break;
            case 3:
                if (tr < cr) {
                    base += 2;
                }
                break;
        }
        return base;
    }

    /**
     * 查找最近的目标
     */
    private final FoodItem nearestGoal() {
        FoodItem bestGoal = null;

        // 0 also means nothing has been found yet, so the first sprite is always taken, and the
        // scan stops once a goal at distance 1 or less is found. An empty board returns null.
        int bestDist = 0;
        for (int i = 0; i < this.board.sprites.size(); i++) {
            // The cast requires every board sprite to be a FoodItem.
            FoodItem gem = (FoodItem) this.board.sprites.elementAt(i);
            int dist = this.distance(this.owner.head.facing, this.owner.head.tileX, this.owner.head.tileY, gem.gridX, gem.gridY);
            if (bestDist == 0 || dist < bestDist) {
                bestDist = dist;
                bestGoal = gem;
                if (bestDist <= 1) {
                    break;
                }
            }
        }
        return bestGoal;
    }

    /**
     * 根据策略选择目标
     *
     * @return true 如果找到了目标
     */
    private final boolean chooseGoal() {


        // Mode 1 leaves the current goal and plan unchanged.
        if (this.board.mode == 1) {
            return false;
        }

        GameUtil.randomInt(0, 2);
        // An empty board clears the goal, and through setGoal that sends the owner to a hub point.
        if ((this.board.sprites.size()) <= 0) {
            this.setGoal(null);
            return false;
        }
        if ((this.board.sprites.size()) == 1) {
            this.setGoal((FoodItem) this.board.sprites.elementAt(0));

            return true;
        }
        // With two or more goals, only levels 0 and 1 switch to the nearest one. Other levels keep
        // the current goal but still return true.
        switch (this.level) {
            case 0:
            case 1:
                this.setGoal(this.nearestGoal());
                break;
        }
        return true;
    }

    /**
     * AI 每帧行为：先尝试使用道具和技能，然后执行路线中的一步移动
     */
    public final void act() {
        this.update();
        this.stepOnRoute();
    }

    // 游戏场景引用
    private GameScene board;

    // 技能列表(道具)
    private Vector skills;

    // 当前目标
    private FoodItem goal;
    // 预定路径的路点
    private int[][] route;



    /**
     * 前方受阻时转向可通行的一侧
     */
    public final boolean turnAside(int dir) {
        // Facing 3 or 0 it turns to 1 if that is open, else to 2. Facing 1 or 2 it turns to 3 if
        // open, else to 0. A negative findDirection means blocked, and with both sides blocked
        // nothing moves and false is returned.
        boolean moved = false;

        switch (dir) {
            case 3:
                if (this.owner.findDirection(1) < 0) {

                    if (this.owner.findDirection(2) >= 0) {

                        moved = this.owner.tryMove(2);
                    }
                    break;
                }
                moved = this.owner.tryMove(1);
                break;
            case 0:
                if (this.owner.findDirection(1) < 0) {
                    if (this.owner.findDirection(2) >= 0) {
                        moved = this.owner.tryMove(2);
                    }
                    break;

                }
                moved = this.owner.tryMove(1);
                break;
            case 1:
                if (this.owner.findDirection(3) < 0) {
                    if (this.owner.findDirection(0) >= 0) {

                        moved = this.owner.tryMove(0);
                    }
                    break;
                }
                moved = this.owner.tryMove(3);



                break;
            case 2:
                if (this.owner.findDirection(3) < 0) {
                    if (this.owner.findDirection(0) >= 0) {
                        moved = this.owner.tryMove(0);
                    }
                    break;
                }
                moved = this.owner.tryMove(3);
                break;
        }
        return moved;





    }

    /**
     * 检查目标是否与当前位置在同一直线上且位于当前朝向的后方
     */

    private final boolean isBehind(int dir, int tr, int tc, int cr, int cc) {
        // With walkPath's argument order (target first, then current position), the target is
        // behind when it shares the current line and lies opposite the facing. That means a larger
        // second coordinate for 0, a smaller one for 3, a smaller first coordinate for 2 and a
        // larger one for 1.
        switch (dir) {
            case 0:
                if (tc > cc && cr == tr) {
                    return true;
                }
                return false;
            case 2:
                if (tr < cr && cc == tc) {
                    return true;
                }
                return false;
            case 3:
                if (tc < cc && cr == tr) {
                    return true;
                }
                return false;
            case 1:
                if (tr > cr && cc == tc) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * 沿预定路径移动一步
     */
    private final void stepOnRoute() {

        // With no waypoint route, no queued move and the way ahead blocked, the goal is chosen
        // again first. If the way is still blocked, the owner turns aside and this call skips the
        // step logic.
        if (this.route == null && this.owner.pendingMove == -1 && this.owner.findDirection(this.owner.head.facing) < 0) {
            this.chooseGoal();
            if (this.owner.pendingMove == -1 && this.owner.findDirection(this.owner.head.facing) < 0) {
                this.turnAside(this.owner.head.facing);
                return;
            }
        }
        int[] step;

        if (this.stepIndex >= this.steps.size()) {
            this.advanceRoute();
            return;
        }
        // A turn step is sent to tryMove and then passed, so it uses one call.
        if ((step = (int[]) this.steps.elementAt(this.stepIndex)).length == 1) {
            this.owner.tryMove(step[0]);
            this.advanceStep();
            return;
        }
        // A coordinate step is passed only once the head stands exactly on it; until then this
        // call does nothing more.
        if (this.atTarget(this.owner.head.facing, this.owner.head.tileX, this.owner.head.tileY, step[0], step[1])) {
            this.advanceStep();
        }
    }

    /**
     * 选择新的目标点并规划路径；没有目标时随机选一个与上次不同的枢纽点
     */
    private final void pickNewTarget() {
        int c = 0;
        int r = 0;

        if (this.goal == null) {

            // A repeat of lastPick is replaced by the index below it, wrapping from 0 to the last
            // entry, so the same hub never comes up twice in a row. Example: lastPick 0 and a draw
            // of 0 give index 4, the point {11, 6}.
            int i = lastPick;
            c = GameUtil.randomInt(0, (ROUTE_TABLE.length - 1));
            if (c == i) {
                c = i == 0 ? ROUTE_TABLE.length - 1 : i - 1;
            }
            i = c;
            lastPick = c;
            c = ROUTE_TABLE[i][0];
            r = ROUTE_TABLE[i][1];
        } else {


            c = this.goal.gridX;
            r = this.goal.gridY;
        }
        this.planRoute(c, r);
    }

    /**
     * 有新目标出现时重新选择目标
     */
    public final void onGoalAdded(FoodItem goal) {
        // Any new goal starts reselection, so levels 0 and 1 switch to it if it is now the
        // nearest.
        this.chooseGoal();
    }

    /**
     * 当前目标被移除后重新选择目标
     */
    public final void onGoalRemoved(FoodItem goal) {
        // Removing some other goal leaves the plan untouched.
        if (goal.equals(this.goal)) {
            this.chooseGoal();
        }
    }

    /**
     * 设置目标并规划路径
     */
    public final void setGoal(FoodItem g) {
        // Passing the current goal again does nothing, so repeated reselection does not restart
        // the plan. null always replans toward a hub point.
        if (g == null || this.goal == null || (!g.equals(this.goal))) {
            this.goal = g;
            this.pickNewTarget();
        }
    }

    /**
     * 设置预定义路径
     *
     * @param coords 扁平坐标数组 [col0, row0, col1, row1, ...]
     */
    public final void setRoute(int[] coords) {
        // A trailing odd value in coords is ignored. At least one pair is needed, because route[0]
        // is read straight away.
        this.route = new int[coords.length / 2][2];
        // route[0] is planned below, so the next leg is route[1].
        this.routeIndex = 1;
        for (int i = 0; i < this.route.length; i++) {
            this.route[i][0] = coords[i * 2];
            this.route[i][1] = coords[i * 2 + 1];
        }
        this.planRoute(this.route[0][0], this.route[0][1]);
    }

    /**
     * Index of the next waypoint that advanceRoute will plan.
     */
    private int routeIndex;
}
