// Stand-in for the game's player: a name, a place in a world, health and the ticks it has lived.
package net.minecraft;

public abstract class EntityPlayer implements ICommandSender {
    private final String username;
    public World worldObj;
    public int dimension;
    public double posX;
    public double posY;
    public double posZ;
    public float rotationYaw;
    public float rotationPitch;
    public boolean isDead;
    public int ticksExisted;
    private float health = 20.0F;

    protected EntityPlayer(World world, String username) {
        this.worldObj = world;
        this.dimension = world.dimensionId;
        this.username = username;
        ChunkCoordinates spawn = world.getSpawnPoint();
        setLocationAndAngles(spawn.posX + 0.5D, spawn.posY, spawn.posZ + 0.5D, 0.0F, 0.0F);
    }

    public void setLocationAndAngles(double x, double y, double z, float yaw, float pitch) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.rotationYaw = yaw;
        this.rotationPitch = pitch;
    }

    /**
     * Only the fields change here; on the game's server player this also sends the new place to
     * the client.
     */
    public void setPositionAndUpdate(double x, double y, double z) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
    }

    /**
     * Takes the damage from health; a player whose health runs out is dead.
     */
    public EntityDamageResult attackEntityFrom(Damage damage) {
        // The full amount always comes off health here; the game's player first weighs armor and
        // the short immunity after a hit.
        health -= damage.getAmount();
        if (health <= 0.0F) {
            isDead = true;
        }
        return new EntityDamageResult();
    }

    public float getHealth() {
        return health;
    }

    @Override
    public String getCommandSenderName() {
        return username;
    }

    @Override
    public ChunkCoordinates getPlayerCoordinates() {
        return new ChunkCoordinates((int) Math.floor(posX), (int) Math.floor(posY + 0.5D), (int) Math.floor(posZ));
    }

    @Override
    public World getEntityWorld() {
        return worldObj;
    }
}
