/*
 * Interprets binary event scripts loaded from resources: each MapScript is a list of steps, where
 * a step is a condition, an action, a nested script or a stop, and conditions and actions call
 * into GameWorld. The static side holds three sets: scripts, run in turn by update; mapEntries,
 * whose conditions loadNextMap tests to pick a map file that is loaded into current; and current
 * itself, stepped by isCurrentDone. evaluate keeps its position in pc, so an action that returns
 * true pauses the script and the next call resumes after that action. The static mode decides what
 * happens when a top-level script ends: with 0 the next script is taken and the map's ".a" file is
 * loaded after the last one, with 1 mode becomes 2 and GameWorld.endNpcTalk runs, and with 2 index
 * goes back to 0.
 */
package game.screen;

import app.storage.StringTable;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each instance is one parsed script: parallel opcodes, argIndexes and operands arrays indexed by
 * step, plus the child scripts that opcode 4 steps refer to.
 */
public final class MapScript {
    /**
     * Replaces scripts with the scripts in the resource name and clears the string registry. The
     * format is an unsigned count byte, then for each script one ignored byte followed by a script
     * body read by the stream constructor. Any exception while reading leaves scripts as an empty
     * array, so update then finds nothing to run. Neither index nor mode is changed here.
     */
    public static void loadScripts(final String name) {
        try {
            if (MapScript.cache == null) {
                MapScript.cache = new Hashtable();
            }
            else {
                MapScript.cache.clear();
            }
            final DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(name));
            final int n;
            MapScript.scripts = new MapScript[n = StringTable.toUnsigned(stream.readByte())];
            for (int i = 0; i < n; ++i) {
                // The byte before each script body is read and discarded; the constructor starts
                // at the kind byte.
                stream.readByte();
                MapScript.scripts[i] = new MapScript(stream);
            }
            stream.close();
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
            MapScript.scripts = new MapScript[0];
        }
    }
    
    /**
     * Loads a map's ".a" file, which holds two sections in order: map entries, each a script body
     * followed by a UTF map file name, and then scripts in the same layout that loadScripts reads.
     * It is called when the mode 0 scripts run out, after mode has been set to 2. On an exception
     * only scripts is reset, to an empty array.
     */
    private static void loadMapsAndScripts(final String name) {
        try {
            if (MapScript.cache == null) {
                MapScript.cache = new Hashtable();
            }
            else {
                MapScript.cache.clear();
            }
            final DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(name));
            final int n;
            MapScript.mapEntries = new MapScript[n = StringTable.toUnsigned(stream.readByte())];
            for (int i = 0; i < n; ++i) {
                stream.readByte();
                MapScript.mapEntries[i] = new MapScript(stream);
                // The name comes after the body and becomes the file that loadNextMap opens under
                // "/map/" when this entry is chosen.
                MapScript.mapEntries[i].name = stream.readUTF();
            }
            final int scriptCount;
            MapScript.scripts = new MapScript[scriptCount = StringTable.toUnsigned(stream.readByte())];
            for (int j = 0; j < scriptCount; ++j) {
                stream.readByte();
                MapScript.scripts[j] = new MapScript(stream);
            }
            stream.close();
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
            MapScript.scripts = new MapScript[0];
        }
    }
    
    /**
     * Drops the loaded scripts, the map entries and the current map script, and discards the
     * registry. If scripts is already null it returns at once, so a second call does nothing and
     * the registry stays as it was.
     */
    public static void unloadAll() {
        if (MapScript.scripts == null) {
            return;
        }
        MapScript.scripts = null;
        MapScript.mapEntries = null;
        MapScript.current = null;
        System.gc();
        // Reaching this line means scripts was set, which each loader does only after it has
        // created cache.
        MapScript.cache.clear();
        MapScript.cache = null;
    }
    
    /**
     * Runs the top-level scripts from index with the given mode and returns true as soon as one of
     * them returns true, meaning it paused on an action, hit a stop or ran to its end. A script
     * whose conditions fail returns false, and index moves on to the next one. Because index is
     * kept across calls, a paused script is resumed first on the next call. When every script from
     * index to the end fails and mode is 0, the scripts are dropped and the map's ".a" file is
     * loaded with mode 2; in every such case the result is false.
     */
    public static boolean update(final byte newMode) {
        MapScript.mode = newMode;
        final int length = MapScript.scripts.length;
        // An index left at the length by an earlier pass that found nothing starts over from the
        // first script; e.g. with 3 scripts all failing in mode 2, the loop leaves index at 3 and
        // the next call resets it to 0.
        if (MapScript.index == length) {
            MapScript.index = 0;
        }
        while (MapScript.index < length) {
            // In mode 0, skipScript may have set the entries before index to null, so the scan
            // must start at index and never below it.
            if (MapScript.scripts[MapScript.index].evaluate(null)) {
                return true;
            }
            ++MapScript.index;
        }
        if (MapScript.mode == 0) {
            MapScript.scripts = null;
            System.gc();
            setMode((byte)2);
            loadMapsAndScripts("/map/" + GameWorld.mapId + ".a");
        }
        return false;
    }
    
    /**
     * Sets mode 1 and picks the first map entry whose conditions all hold, using the same rules as
     * evaluate: an opcode 0 step must hold, an opcode 1 step must not hold, and a run of opcode 2
     * steps needs at least one to hold. Any other opcode in an entry is passed over. If the chosen
     * entry names a different map than current, that file is read from "/map/" as a single script
     * body with no count byte, and the entry's name is stored on current. Returns true when an
     * entry was chosen, even if its map was already loaded, and false when none was.
     */
    public static boolean loadNextMap() {
        MapScript.mode = 1;
        final int length = MapScript.mapEntries.length;
        for (int i = 0; i < length; ++i) {
            final MapScript mapScript = MapScript.mapEntries[i];
            final int stepCount = mapScript.argIndexes.length;
            boolean orMatched = false;
            byte previousOpcode = 0;
            // busy is true only while one entry is being tested; every exit from the scan sets it
            // back to false.
            MapScript.busy = true;
            int j = 0;
            boolean chosen;
            // an entry is chosen when all of its conditions hold
            scan:
            while (true) {
                if (j >= stepCount) {
                    MapScript.busy = false;
                    // At the end of the steps, a trailing run of opcode 2 still has to have
                    // matched; e.g. steps [0, 2, 2] pass when the first 2 fails and the second
                    // holds, but are rejected when both fail.
                    chosen = previousOpcode != 2 || orMatched;
                    break;
                }
                final byte opcode = mapScript.opcodes[j];
                // a run of "or" conditions ends here and must have matched
                if (previousOpcode == 2 && opcode != 2) {
                    if (!orMatched) {
                        MapScript.busy = false;
                        chosen = false;
                        break;
                    }
                    // Reset so that the next run of opcode 2 steps starts unmatched.
                    orMatched = false;
                }
                switch (opcode) {
                    case 0: {
                        if (!mapScript.checkCondition(j)) {
                            MapScript.busy = false;
                            chosen = false;
                            break scan;
                        }
                        break;
                    }
                    case 1: {
                        if (!mapScript.checkCondition(j)) {
                            break;
                        }
                        MapScript.busy = false;
                        chosen = false;
                        break scan;
                    }
                    case 2: {
                        // Once one step of the run has matched, the later steps of the same run
                        // are not checked, so their GameWorld calls are skipped.
                        if (!orMatched && !mapScript.checkCondition(j)) {
                            break;
                        }
                        orMatched = true;
                        break;
                    }
                }
                previousOpcode = opcode;
                ++j;
            }
            if (chosen) {
                // The reload is skipped when the chosen map is already current, which keeps
                // current's pc and the progress it has made.
                if (MapScript.current == null || !MapScript.current.name.equals(MapScript.mapEntries[i].name)) {
                    MapScript.current = null;
                    System.gc();
                    final String name = "/map/" + MapScript.mapEntries[i].name;
                    try {
                        final DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream(name));
                        MapScript.current = new MapScript(stream);
                        stream.close();
                        System.gc();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        MapScript.current = null;
                    }
                    MapScript.current.name = MapScript.mapEntries[i].name;
                }
                return true;
            }
        }
        return false;
    }
    
    /**
     * Steps the current map script once as a top-level script and returns evaluate's result: true
     * when it paused on an action, stopped or finished, and false when a condition rejected it.
     * loadNextMap must have set current first.
     */
    public static boolean isCurrentDone() {
        if (MapScript.current.evaluate(null)) {
            return true;
        }
        return false;
    }
    
    /**
     * evaluate sets busy on entry and clears it only when a top-level run ends or is rejected, so
     * busy stays true while a top-level script is paused on an action.
     */
    public static boolean isRunning() {
        return MapScript.busy;
    }
    
    /**
     * Every mode change restarts the top-level scripts from the first one.
     */
    public static void setMode(final byte newMode) {
        MapScript.mode = newMode;
        MapScript.index = 0;
    }
    
    /**
     * The registry maps string keys to string values; each loader empties it, and unloadAll drops
     * it.
     */
    static boolean isRegistryEmpty() {
        return MapScript.cache.isEmpty();
    }
    
    /**
     * A key that is registered twice keeps the last value, because Hashtable.put replaces the
     * earlier one.
     */
    static void registerEntry(final String key, final String value) {
        MapScript.cache.put(key, value);
    }
    
    static void unregisterEntry(final String key) {
        MapScript.cache.remove(key);
    }
    
    static boolean isRegistered(final String s) {
        return MapScript.cache.containsKey(s);
    }
    
    private MapScript() {
        this.pc = -1;
        this.subScripts = new Vector();
    }
    
    /**
     * Parses one script body: a kind byte, an unsigned step count, then each step's opcode and its
     * payload. Opcode 5 has no payload. Opcode 4 is followed directly by a whole nested body,
     * parsed recursively, and argIndexes records that child's position in subScripts. Any other
     * opcode is followed by an id byte and the operands its layout lists. Opcode 3 ids index
     * operandTypes and all other ids index operandSizes, so an id outside the table throws
     * ArrayIndexOutOfBoundsException, which loadScripts and loadMapsAndScripts catch.
     */
    private MapScript(final DataInputStream dataInputStream) throws IOException {
        // A pc of -1 marks the script as not in progress; evaluate changes it to 0 on the first
        // call.
        this.pc = -1;
        this.subScripts = new Vector();
        this.kind = dataInputStream.readByte();
        final int stepCount = StringTable.toUnsigned(dataInputStream.readByte());
        this.opcodes = new byte[stepCount];
        this.argIndexes = new byte[stepCount];
        this.operands = new Vector[stepCount];
        for (int i = 0; i < stepCount; ++i) {
            final byte opcode;
            this.opcodes[i] = (opcode = dataInputStream.readByte());
            if (opcode == 5) {
                // A stop step leaves its argIndexes entry at 0 and its operands slot null.
                continue;
            }
            if (opcode == 4) {
                this.argIndexes[i] = (byte)this.subScripts.size();
                this.subScripts.addElement(new MapScript(dataInputStream));
            }
            else {
                this.argIndexes[i] = dataInputStream.readByte();
                byte[] layout;
                if (opcode == 3) {
                    layout = MapScript.operandTypes[this.argIndexes[i]];
                }
                else {
                    layout = MapScript.operandSizes[this.argIndexes[i]];
                }
                this.readOperands(i, dataInputStream, layout);
            }
        }
    }
    
    /**
     * Reads the operands for step index in the order the layout lists them and boxes each one into
     * a new Vector. The codes are 0 byte, 1 int, 2 boolean, 3 char, 4 short, 5 long and 6 UTF
     * string; any other code reads nothing. E.g. action 14 has the layout {0, 0, 4, 1}, so it
     * reads 1 + 1 + 2 + 4 = 8 bytes and yields Byte, Byte, Short and Integer, the types that the
     * addChest case casts them to.
     */
    private void readOperands(final int index, final DataInputStream dataInputStream, final byte[] layout) throws IOException {
        final int length = layout.length;
        this.operands[index] = new Vector();
        for (int i = 0; i < length; ++i) {
            switch (layout[i]) {
                case 0: {
                    this.operands[index].addElement(new Byte(dataInputStream.readByte()));
                    break;
                }
                case 1: {
                    this.operands[index].addElement(new Integer(dataInputStream.readInt()));
                    break;
                }
                case 2: {
                    this.operands[index].addElement(new Boolean(dataInputStream.readBoolean()));
                    break;
                }
                case 3: {
                    this.operands[index].addElement(new Character(dataInputStream.readChar()));
                    break;
                }
                case 4: {
                    this.operands[index].addElement(new Short(dataInputStream.readShort()));
                    break;
                }
                case 5: {
                    this.operands[index].addElement(new Long(dataInputStream.readLong()));
                    break;
                }
                case 6: {
                    this.operands[index].addElement(dataInputStream.readUTF());
                    break;
                }
            }
        }
    }
    
    /**
     * Runs this script from pc until it pauses, stops or ends, or until a condition fails.
     * mapScript is the parent when this script runs as a child through opcode 4, and null for a
     * top-level run. A child reports back only through the parent's matched and halted fields, and
     * only a top-level run touches busy or applies the mode rules. Returns false when a condition
     * rejects the script, resetting pc to -1 so the next call starts over, and true otherwise.
     */
    private boolean evaluate(final MapScript mapScript) {
        final int length = this.argIndexes.length;
        boolean orMatched = false;
        byte previousOpcode = 0;
        // A pc other than -1 means an earlier call paused here, so execution resumes at that step;
        // orMatched and previousOpcode still start fresh.
        if (this.pc == -1) {
            this.pc = 0;
        }
        MapScript.busy = true;
        while (this.pc < length) {
            final byte opcode = this.opcodes[this.pc];
            // a run of "or" conditions ends here and must have matched
            if (previousOpcode == 2 && opcode != 2) {
                // E.g. for steps [2, 2, 3] with both opcode 2 steps false, the script is rejected
                // on reaching the action step, before that action runs.
                if (!orMatched) {
                    this.pc = -1;
                    if (mapScript == null) {
                        MapScript.busy = false;
                    }
                    return false;
                }
                orMatched = false;
            }
            switch (opcode) {
                case 0: {
                    // Opcode 0 is a required condition; a false result abandons the whole script.
                    if (!this.checkCondition(this.pc)) {
                        this.pc = -1;
                        if (mapScript == null) {
                            MapScript.busy = false;
                        }
                        return false;
                    }
                    break;
                }
                // Opcode 1 is a negated condition: the script is abandoned when the condition
                // holds.
                case 1: {
                    if (!this.checkCondition(this.pc)) {
                        break;
                    }
                    this.pc = -1;
                    if (mapScript == null) {
                        MapScript.busy = false;
                    }
                    return false;
                }
                case 2: {
                    // Once one step of an opcode 2 run has matched, the later steps of the run are
                    // skipped without calling checkCondition.
                    if (!orMatched && !this.checkCondition(this.pc)) {
                        break;
                    }
                    orMatched = true;
                    break;
                }
                // Opcode 3 runs an action. A true result pauses the script: pc moves past the
                // action and the next call resumes there. A false result continues with the next
                // step in the same call. A child that pauses marks its parent matched, so the
                // parent pauses too.
                case 3: {
                    if (this.runAction()) {
                        if (mapScript != null) {
                            mapScript.matched = true;
                        }
                        ++this.pc;
                        return true;
                    }
                    break;
                }
                case 4: {
                    // The child is the script stored at subScripts[argIndexes[pc]].
                    MapScript child = (MapScript)this.subScripts.elementAt(this.argIndexes[this.pc]);
                    if (child.kind == 3) {
                        // kind 3 runs all of its actions at once
                        final int childStepCount = child.argIndexes.length;
                        boolean childOrMatched = false;
                        byte childPreviousOpcode = 0;
                        if (child.pc == -1) {
                            child.pc = 0;
                        }
                        while (child.pc < childStepCount) {
                            final byte childOpcode = child.opcodes[child.pc];
                            if (childPreviousOpcode == 2 && childOpcode != 2) {
                                if (!childOrMatched) {
                                    child.pc = -1;
                                    if (mapScript != null) {
                                        mapScript.matched = true;
                                    }
                                    ++this.pc;
                                    return true;
                                }
                                childOrMatched = false;
                            }
                            switch (childOpcode) {
                                case 0: {
                                    if (!child.checkCondition(child.pc)) {
                                        child.pc = -1;
                                        if (mapScript != null) {
                                            mapScript.matched = true;
                                        }
                                        ++this.pc;
                                        return true;
                                    }
                                    break;
                                }
                                case 1: {
                                    if (!child.checkCondition(child.pc)) {
                                        break;
                                    }
                                    child.pc = -1;
                                    if (mapScript != null) {
                                        mapScript.matched = true;
                                    }
                                    ++this.pc;
                                    return true;
                                }
                                case 2: {
                                    if (!childOrMatched && !child.checkCondition(child.pc)) {
                                        break;
                                    }
                                    childOrMatched = true;
                                    break;
                                }
                                case 3: {
                                    child.runAction();
                                    break;
                                }
                            }
                            childPreviousOpcode = childOpcode;
                            ++child.pc;
                        }
                        child.pc = -1;
                        if (mapScript != null) {
                            mapScript.matched = true;
                        }
                        ++this.pc;
                        return true;
                    }
                    else {
                        // Any other child runs through evaluate with this script as its parent;
                        // its outcome comes back in this.halted and this.matched rather than in
                        // the return value.
                        child.evaluate(this);
                    }
                    // The child hit a stop, so this script stops as well: it passes the stop up to
                    // its parent, or at the top level applies the same mode rule as opcode 5.
                    if (this.halted) {
                        this.pc = -1;
                        if (mapScript != null) {
                            mapScript.halted = true;
                        }
                        else if (MapScript.mode == 1) {
                            setMode((byte)2);
                            GameWorld.endNpcTalk();
                        }
                        else if (MapScript.mode == 0) {
                            skipScript();
                        }
                        else {
                            MapScript.index = 0;
                        }
                        if (mapScript == null) {
                            MapScript.busy = false;
                        }
                        this.halted = false;
                        return true;
                    }
                    // The child paused on an action. pc is left on this step, so the next call
                    // re-enters the child where it paused, and the pause is passed up to the
                    // parent.
                    if (this.matched) {
                        if (mapScript != null) {
                            mapScript.matched = true;
                        }
                        this.matched = false;
                        return true;
                    }
                    // A child that finished or was rejected leaves both flags false, and execution
                    // goes on with the next step.
                    break;
                }
                // Opcode 5 stops the script. A child only sets its parent's halted flag. A
                // top-level stop applies the mode rule: mode 1 switches to 2 and calls
                // GameWorld.endNpcTalk, mode 0 moves on through skipScript, and mode 2 sends index
                // back to the first script.
                case 5: {
                    this.pc = -1;
                    if (mapScript != null) {
                        mapScript.halted = true;
                    }
                    else if (MapScript.mode == 1) {
                        setMode((byte)2);
                        GameWorld.endNpcTalk();
                    }
                    else if (MapScript.mode == 0) {
                        skipScript();
                    }
                    else {
                        MapScript.index = 0;
                    }
                    if (mapScript == null) {
                        MapScript.busy = false;
                    }
                    return true;
                }
            }
            previousOpcode = opcode;
            ++this.pc;
        }
        // At the top level, running off the end is handled like a stop; a child that ends sets no
        // flag, so its parent simply carries on.
        if (mapScript == null) {
            if (MapScript.mode == 1) {
                setMode((byte)2);
                GameWorld.endNpcTalk();
            }
            else if (MapScript.mode == 0) {
                skipScript();
            }
            else {
                MapScript.index = 0;
            }
            MapScript.busy = false;
        }
        // Resetting pc makes the next call start from the first step.
        this.pc = -1;
        return true;
    }
    
    /**
     * Moves past the top-level script that has just ended in mode 0. After the last script, the
     * scripts are dropped and the map's ".a" file is loaded with mode 2. Otherwise every entry
     * before the new index is set to null, so finished mode 0 scripts never run again and can be
     * collected. E.g. with 4 scripts and index 1, index becomes 2 and entries 0 and 1 are cleared.
     */
    private static void skipScript() {
        ++MapScript.index;
        if (MapScript.index >= MapScript.scripts.length) {
            MapScript.scripts = null;
            System.gc();
            setMode((byte)2);
            loadMapsAndScripts("/map/" + GameWorld.mapId + ".a");
        }
        else {
            for (int i = 0; i < MapScript.index; ++i) {
                MapScript.scripts[i] = null;
            }
            System.gc();
        }
    }
    
    /**
     * Ends the current map script's run the same way a mode 1 stop does: setMode switches to mode
     * 2 with index 0, and then GameWorld.endNpcTalk is called.
     */
    static void finishAll() {
        setMode((byte)2);
        GameWorld.endNpcTalk();
    }
    
    /**
     * Tests the condition named by the id of step index, using the operands read for it; each
     * operand is cast to the type its operandSizes layout gave it. An unknown id counts as true.
     */
    private boolean checkCondition(final int index) {
        switch (this.argIndexes[index]) {
            case 0: {
                return GameWorld.isUnitAt(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue(), ((Byte)this.operands[index].elementAt(2)).byteValue());
            }
            case 1: {
                return GameWorld.isUnitLeftOf(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue());
            }
            case 2: {
                return GameWorld.isUnitRightOf(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue());
            }
            case 3: {
                return GameWorld.isUnitAbove(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue());
            }
            case 4: {
                return GameWorld.isUnitBelow(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue());
            }
            case 5: {
                return GameWorld.engageUnit(((Byte)this.operands[index].elementAt(0)).byteValue());
            }
            case 6: {
                return GameWorld.isVarEqual(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue());
            }
            case 7: {
                return GameWorld.isVarLess(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue());
            }
            case 8: {
                return GameWorld.isVarGreater(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Byte)this.operands[index].elementAt(1)).byteValue());
            }
            case 9: {
                return GameWorld.hasItemCount(((Short)this.operands[index].elementAt(0)).shortValue(), ((Integer)this.operands[index].elementAt(1)).intValue());
            }
            case 10: {
                ((Byte)this.operands[index].elementAt(0)).byteValue();
                return GameWorld.isEquipped(((Short)this.operands[index].elementAt(1)).shortValue());
            }
            case 11: {
                return GameWorld.unitHasItem(((Byte)this.operands[index].elementAt(0)).byteValue(), ((Short)this.operands[index].elementAt(1)).shortValue());
            }
            case 12: {
                return GameWorld.isUnitNearPlayer(((Byte)this.operands[index].elementAt(0)).byteValue());
            }
            case 13: {
                return GameWorld.isUnitDead(((Byte)this.operands[index].elementAt(0)).byteValue());
            }
            default: {
                return true;
            }
        }
    }
    
    /**
     * Runs the action named by the id of step pc with its operands. A true result pauses the
     * calling script until the next call, and false lets it continue in the same call. An unknown
     * id returns false, so it does nothing and never pauses.
     */
    private boolean runAction() {
        switch (this.argIndexes[this.pc]) {
            case 0: {
                return GameWorld.logMessage((String)this.operands[this.pc].elementAt(0));
            }
            case 1: {
                return GameWorld.sendUnitCommand(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Boolean)this.operands[this.pc].elementAt(1)).booleanValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue(), ((Byte)this.operands[this.pc].elementAt(4)).byteValue());
            }
            case 2: {
                return GameWorld.turnUnit(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue());
            }
            case 3: {
                return GameWorld.spawnUnit(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue(), ((Byte)this.operands[this.pc].elementAt(4)).byteValue(), ((Byte)this.operands[this.pc].elementAt(5)).byteValue(), ((Byte)this.operands[this.pc].elementAt(6)).byteValue(), (String)this.operands[this.pc].elementAt(7));
            }
            case 4: {
                final byte unitId = (Byte)this.operands[this.pc].elementAt(0);
                ((Byte)this.operands[this.pc].elementAt(1)).byteValue();
                return GameWorld.showTalk(unitId, ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), (String)this.operands[this.pc].elementAt(3), ((Byte)this.operands[this.pc].elementAt(4)).byteValue());
            }
            case 5: {
                return GameWorld.setJumpTarget(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue());
            }
            case 6: {
                return GameWorld.addReward(((Short)this.operands[this.pc].elementAt(0)).shortValue());
            }
            case 7: {
                return GameWorld.flushRewards();
            }
            case 8: {
                return GameWorld.setVar(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue());
            }
            case 9: {
                return GameWorld.sleepMillis(((Long)this.operands[this.pc].elementAt(0)).longValue());
            }
            case 10: {
                return GameWorld.removeUnitById(((Byte)this.operands[this.pc].elementAt(0)).byteValue());
            }
            case 11: {
                return GameWorld.playSound((String)this.operands[this.pc].elementAt(0), ((Byte)this.operands[this.pc].elementAt(1)).byteValue());
            }
            case 12: {
                ((Byte)this.operands[this.pc].elementAt(0)).byteValue();
                return GameWorld.stopSound();
            }
            case 13: {
                return GameWorld.addItemCount(((Short)this.operands[this.pc].elementAt(0)).shortValue(), ((Integer)this.operands[this.pc].elementAt(1)).intValue());
            }
            case 14: {
                return GameWorld.addChest(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Short)this.operands[this.pc].elementAt(2)).shortValue(), ((Integer)this.operands[this.pc].elementAt(3)).intValue());
            }
            case 15: {
                return GameWorld.runTransition((String)this.operands[this.pc].elementAt(0));
            }
            case 16: {
                return GameWorld.showMapName((String)this.operands[this.pc].elementAt(0));
            }
            case 17: {
                return GameWorld.moveScreenToUnit(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue());
            }
            case 18: {
                return GameWorld.moveScreenToTile(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue());
            }
            case 19: {
                return GameWorld.applyUnitCommand(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Boolean)this.operands[this.pc].elementAt(1)).booleanValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue(), ((Byte)this.operands[this.pc].elementAt(4)).byteValue());
            }
            case 20: {
                return GameWorld.spawnUnitWithAi(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue(), ((Byte)this.operands[this.pc].elementAt(4)).byteValue(), ((Byte)this.operands[this.pc].elementAt(5)).byteValue(), ((Byte)this.operands[this.pc].elementAt(6)).byteValue(), (String)this.operands[this.pc].elementAt(7), ((Boolean)this.operands[this.pc].elementAt(8)).booleanValue());
            }
            case 21: {
                return GameWorld.showChoices(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), (String)this.operands[this.pc].elementAt(2), (String)this.operands[this.pc].elementAt(3));
            }
            case 22: {
                return GameWorld.playUnitAnimation(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), (String)this.operands[this.pc].elementAt(1), ((Byte)this.operands[this.pc].elementAt(2)).byteValue());
            }
            case 23: {
                return GameWorld.spawnObject(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue(), ((Byte)this.operands[this.pc].elementAt(4)).byteValue(), (String)this.operands[this.pc].elementAt(5));
            }
            case 24: {
                return GameWorld.spawnChest(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue(), ((Byte)this.operands[this.pc].elementAt(4)).byteValue(), (String)this.operands[this.pc].elementAt(5));
            }
            case 25: {
                return GameWorld.setUnitItem(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Short)this.operands[this.pc].elementAt(2)).shortValue());
            }
            case 26: {
                return GameWorld.setUnitName(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), (String)this.operands[this.pc].elementAt(2), ((Boolean)this.operands[this.pc].elementAt(3)).booleanValue());
            }
            case 27: {
                return GameWorld.addVar(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue());
            }
            case 28: {
                return GameWorld.lockTalk();
            }
            case 29: {
                return GameWorld.setUnitPosition(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue(), ((Byte)this.operands[this.pc].elementAt(2)).byteValue(), ((Byte)this.operands[this.pc].elementAt(3)).byteValue());
            }
            case 30: {
                return GameWorld.setUnitFlag(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue());
            }
            case 31: {
                return GameWorld.randomVar(((Byte)this.operands[this.pc].elementAt(0)).byteValue(), ((Byte)this.operands[this.pc].elementAt(1)).byteValue());
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Operand layouts for condition ids 0 to 13, indexed by the id byte of opcode 0, 1 and 2
     * steps, in the codes that readOperands reads.
     */
    private static final byte[][] operandSizes = { { 0, 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 4, 1 }, { 0, 4 }, { 0, 4 }, { 0 }, { 0 } };
    /**
     * Operand layouts for action ids 0 to 31, indexed by the id byte of opcode 3 steps; ids 7 and
     * 28 have empty layouts and take no operands.
     */
    private static final byte[][] operandTypes = { { 6 }, { 0, 2, 0, 0, 0 }, { 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 6 }, { 0, 0, 0, 6, 0 }, { 0, 0, 0, 0 }, { 4 }, new byte[0], { 0, 0 }, { 5 }, { 0 }, { 6, 0 }, { 0 }, { 4, 1 }, { 0, 0, 4, 1 }, { 6 }, { 6 }, { 0, 0 }, { 0, 0, 0 }, { 0, 2, 0, 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 6, 2 }, { 0, 0, 6, 6 }, { 0, 6, 0 }, { 0, 0, 0, 0, 0, 6 }, { 0, 0, 0, 0, 0, 6 }, { 0, 0, 4 }, { 0, 0, 6, 2 }, { 0, 0 }, new byte[0], { 0, 0, 0, 0 }, { 0, 0 }, { 0, 0 } };
    private static Hashtable cache;
    private static boolean busy;
    /**
     * The map script loaded by loadNextMap; its name field tells whether a newly chosen entry
     * needs a reload.
     */
    private static MapScript current;
    /**
     * Top-level scripts run by update; in mode 0 the entries before index may be null.
     */
    private static MapScript[] scripts;
    private static MapScript[] mapEntries;
    /**
     * 0 runs each top-level script once in order, loadNextMap sets 1 for current, and 2 restarts
     * from the first script after each one ends.
     */
    static int mode;
    /**
     * The position in scripts of the script that update tries first.
     */
    private static int index;
    /**
     * Map file name, set on map entries and copied to current.
     */
    private String name;
    /**
     * Only the value 3 is tested; a child of that kind runs in one call.
     */
    private byte kind;
    /**
     * The next step to run, or -1 when the script is not in progress.
     */
    private int pc;
    /**
     * Set on this script by a child that paused; cleared once this script has passed the pause on.
     */
    private boolean matched;
    /**
     * Set on this script by a child that hit a stop; cleared once the stop has been handled.
     */
    private boolean halted;
    /**
     * Operands for each step; null for opcode 4 and opcode 5 steps.
     */
    private Vector[] operands;
    /**
     * Child scripts in file order, reached through the argIndexes of opcode 4 steps.
     */
    private Vector subScripts;
    private byte[] opcodes;
    /**
     * For each step, the condition or action id, or for opcode 4 the child's position in
     * subScripts.
     */
    private byte[] argIndexes;
}
